/*
 * Callback pair for a KYC profile lookup, one method receiving the profile and one signalling
 * failure, with generic errors coming through the inherited listener.
 */
package com.norlavio.android.home.myaccount.wallet;

import com.norlavio.android.models.api.kyc.KycProfile;
import com.norlavio.android.utils.OnGenericErrorListener;

public interface OnKycProfileRetrieveListener extends OnGenericErrorListener {

  void onKycProfileRetrieve(KycProfile kycProfile);

  void onKycProfileRetrieveFailed();
}
