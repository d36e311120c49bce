/*
 * Starts the two KYC network calls and reports their results back to the presenter.
 */
package com.norlavio.android.home.myaccount.wallet;

import com.norlavio.android.models.api.kyc.KycProfile;

public interface PersonalDetailsWorker {

	public void sendActivationRequest(KycProfile kycRequest);
	public void retrieveKycProfile();

}
