package com.norlavio.android.wallet.activation;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import com.norlavio.android.home.myaccount.wallet.OnKycProfileRetrieveListener;
import com.norlavio.android.registration.DateSetListener;

/**
 * Interface for advanced activation presenter
 */
public interface AdvancedActivationPresenter extends
        OnAdvancedActivationListener, OnOtherIdTypeInputListener,
        OnIdTypesRetrieveListener, DateSetListener, View.OnClickListener,
        AdapterView.OnItemClickListener, DialogInterface.OnClickListener, OnKycProfileRetrieveListener,
        TextWatcher, AdapterView.OnItemSelectedListener {

    /**
     * Retrieves list of identification document types
     *
     * @param applicationContext
     */
    public void retrieveIdTypes(Context applicationContext);

    /**
     * Performs validation on all fields
     */
    public void validateAllFields();

    /**
     * Retrieves user's KYC profile
     *
     * @param applicationContext
     */
    public void retrieveKycProfile(Context applicationContext);
}
