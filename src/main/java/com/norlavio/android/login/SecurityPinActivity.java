package com.norlavio.android.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.Constants;
import com.norlavio.android.R;
import com.norlavio.android.main.MainActivity;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.flurry.android.FlurryAgent;

/**
 * Asks for the app PIN stored under "security_pin". Started for a result (wallet, gift or trade
 * with request 8050/8051), a correct PIN returns RESULT_OK; started from the splash screen
 * ("check_startup"), it goes on to the main screen. A wrong PIN is refused and the field cleared.
 */
public class SecurityPinActivity extends BaseActivity implements View.OnClickListener {

    private EditText editTextPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_pin);

        editTextPin = (EditText) findViewById(R.id.editTextSecurityPin);
        Button buttonConfirm = (Button) findViewById(R.id.buttonSecurityPinConfirm);
        buttonConfirm.setOnClickListener(this);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSecurityPinConfirm:
                checkPin(editTextPin.getText().toString());
                break;
        }
    }

    private void checkPin(String enteredPin) {
        String securityPin = SharedPreferencesProvider.getInstance().getSharedPreferences()
                .getString(Constants.SECURITY_PIN, "");

        if (!enteredPin.equals("") && enteredPin.equals(securityPin)) {
            onPinAccepted();
        } else {
            editTextPin.setText("");
            editTextPin.setError(getString(R.string.security_pin_wrong));
        }
    }

    private void onPinAccepted() {
        // A caller waiting for a result carries on itself. The splash screen finished before
        // starting this screen, so the main screen is opened from here.
        if (getCallingActivity() != null) {
            setResult(RESULT_OK);
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
        overridePendingTransition(0, 0);
    }
}
