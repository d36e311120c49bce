/*
 * Callbacks for the ID type list fetch; the inherited error and Vmoney callbacks also carry
 * activation reply outcomes.
 */
package com.norlavio.android.wallet.activation;

import com.norlavio.android.models.api.ResponseObject;
import com.norlavio.android.utils.OnGenericErrorListener;
import com.norlavio.android.wallet.OnVmoneyEventListener;

public interface OnIdTypesRetrieveListener extends OnGenericErrorListener, OnVmoneyEventListener
{
    void onIdTypesRetrieve(ResponseObject[] idTypes);
    void onIdTypesRetrieveFailed();
}
