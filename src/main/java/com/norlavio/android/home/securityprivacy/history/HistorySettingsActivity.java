/*
 * Offers two destructive actions, clearing the chat history and clearing the image cache, each
 * behind a confirmation dialog. onCreate creates HistorySettingsPresenterImpl with this activity
 * as its view, then sets the layout, wires both buttons and builds a non-cancelable progress
 * dialog. A confirmed OK calls the matching presenter method, which answers through the view
 * callbacks. These are showProgress and hideProgress around the work, one of the two success
 * dialogs, a toast through showMessage, or the generic error dialog.
 */
package com.norlavio.android.home.securityprivacy.history;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.utils.UiHelper;
import com.flurry.android.FlurryAgent;

/**
 * Screen for clearing the stored chat history and the cached images. Each clear is confirmed
 * first, then runs through the presenter, which reports back through HistorySettingsView.
 */
public class HistorySettingsActivity extends BaseActivity implements HistorySettingsView, View.OnClickListener {

	/**
	 * Holds this activity as its callback target; the activity also passes itself as the argument
	 * of each clear call.
	 */
	private HistorySettingsPresenter historySettingsPresenter;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The presenter must exist before the buttons can be tapped.
		historySettingsPresenter = new HistorySettingsPresenterImpl(this);
		initializeViews();
	}

	private void initializeViews() {
		setContentView(R.layout.activity_history_settings);

		Button buttonClearChatHistory = (Button) findViewById(R.id.buttonClearChatHistory);
		buttonClearChatHistory.setOnClickListener(this);
		Button buttonClearImageCache = (Button) findViewById(R.id.buttonClearImageCache);
		buttonClearImageCache.setOnClickListener(this);

		// Built inside initializeViews, which onCreate runs, so it exists before any clear can be
		// confirmed.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading_clearing_history));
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
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.buttonClearChatHistory:
				// The listener runs only on the OK button; Cancel has a null listener and just
				// closes the dialog.
				showClearPrompt(R.string.clear_chat_history_prompt, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						historySettingsPresenter.clearChatHistory(HistorySettingsActivity.this);
					}
				});
				break;
			case R.id.buttonClearImageCache:
				showClearPrompt(R.string.clear_image_cache_prompt, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						historySettingsPresenter.clearImageCache(HistorySettingsActivity.this);
					}
				});
				break;
		}
	}

	/**
	 * Nothing is deleted unless the user confirms with OK.
	 */
	private void showClearPrompt(int messageId, DialogInterface.OnClickListener okListener) {
		// Any exception while building or showing the prompt is swallowed; then nothing is asked
		// and nothing is cleared.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_action_warning);
			builder.setMessage(messageId);
			builder.setPositiveButton(R.string.button_ok, okListener);
			builder.setNegativeButton(R.string.button_cancel, null);
			builder.create().show();
		} catch (Exception e) {}
	}

	private void showInfoDialog(int messageId) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.success);
			builder.setMessage(messageId);
			builder.setNeutralButton(R.string.button_ok, null);
			// Left cancelable, and its OK button has no listener, so closing it either way only
			// dismisses it.
			builder.create().show();
		} catch (Exception e) {}
	}

	@Override
	public void showProgress() {
		progressDialog.show();
	}

	@Override
	public void hideProgress() {
		// Checked first so that a hide without an earlier show does nothing.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void showChatClearedConfirmationDialog() {
		showInfoDialog(R.string.clear_chat_history_done);
	}

	@Override
	public void showImagesClearedConfirmationDialog() {
		showInfoDialog(R.string.clear_image_cache_done);
	}

	@Override
	public void showMessage(String message) {
		// Messages appear as a short toast rather than a dialog, so no tap is needed to continue.
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showGenericError() {
		UiHelper.showGenericErrorDialog(this);
	}
}
