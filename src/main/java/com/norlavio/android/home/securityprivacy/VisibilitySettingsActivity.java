package com.norlavio.android.home.securityprivacy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.utils.UiHelper;
import com.flurry.android.FlurryAgent;

/**
 * Base activity for all visibility settings. It supplies the progress and failure feedback of
 * VisibilitySettingsView; subclasses set their own layout after super.onCreate and implement
 * onVisibilityChange and revertViewValues.
 *
 *
 */
public abstract class VisibilitySettingsActivity extends BaseActivity implements VisibilitySettingsView {

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No layout is set here; the dialog needs none, so it is ready before any request starts.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading_updating_settings));
		progressDialog.setCancelable(false);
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
	public void showChangeSettingsProgress() {
		progressDialog.show();
	}

	@Override
	public void hideChangeSettingsProgress() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void showVisibilityChangeError() {
		UiHelper.showGenericErrorDialog(this);
	}

	/**
	 * The server refused the change. Subclasses may show their own title.
	 */
	@Override
	public void showVisibilityChangeFailed() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getTitle());
			builder.setIcon(R.drawable.ic_action_warning);
			builder.setMessage(R.string.settings_update_failed_limited);
			builder.setNeutralButton(R.string.button_ok, null);
			builder.setCancelable(false);
			builder.create().show();
		} catch (Exception e) {}
	}
}
