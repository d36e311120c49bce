package com.norlavio.android.home.securityprivacy;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.Constants;
import com.norlavio.android.R;
import com.norlavio.android.utils.PinCreateDialog;
import com.norlavio.android.utils.UiHelper;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.flurry.android.FlurryAgent;

/**
 * Turns the app PIN on or off, as the "pinCodeSwitch" extra says ("on" or "off").
 * The PIN itself is kept under "security_pin" and what it protects under "pin_key"; a new PIN
 * protects the app start ("check_startup") until the user picks another scope on
 * SecurityPrivacyActivity. Turning it off removes both, so nothing asks for a PIN any more.
 */
public class PinSetupActivity extends BaseActivity implements PinCreateDialog.OnPinCreateDialogListener, View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String pinCodeSwitch = getIntent().getStringExtra("pinCodeSwitch");

        if ("off".equals(pinCodeSwitch)) {
            SharedPreferences.Editor editor = SharedPreferencesProvider.getInstance().getSharedPreferences().edit();
            editor.remove(Constants.SECURITY_PIN);
            editor.remove(Constants.PIN_KEY);
            editor.apply();

            setResult(RESULT_OK);
            finish();
        } else {
            setContentView(R.layout.activity_pin_setup);
            Button buttonSetPin = (Button) findViewById(R.id.buttonSetPin);
            buttonSetPin.setOnClickListener(this);

            // The button stays behind the dialog, so a cancelled dialog can be opened again.
            if (savedInstanceState == null) {
                showPinCreatePrompt();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSetPin:
                showPinCreatePrompt();
                break;
        }
    }

    private void showPinCreatePrompt() {
        PinCreateDialog pinCreateDialog = new PinCreateDialog();
        pinCreateDialog.setOnPinCreateListener(this);
        pinCreateDialog.show(getSupportFragmentManager(), PinCreateDialog.class.getSimpleName());
    }

    /**
     * Stores the confirmed PIN and, when no scope is chosen yet, protects the app start with it.
     */
    @Override
    public void onPinCreate(String pin) {
        SharedPreferences sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Constants.SECURITY_PIN, pin);
        if (sharedPreferences.getString(Constants.PIN_KEY, "").equals("")) {
            editor.putString(Constants.PIN_KEY, Constants.MARKER_PIN_STARTUP);
        }
        editor.apply();

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onGenericError() {
        UiHelper.showGenericErrorDialog(this);
    }
}
