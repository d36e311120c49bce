/*
 * Shows a dialog offering an app update and reacts to the user's answer. The constructor loads the
 * title, message and button labels from string resources. showDialog puts the version into the
 * message and shows an AppUpdatePromptFragment, passing this object as its
 * AppUpdatePromptFragmentInterface. The onAccept and onCancel callbacks of that interface forward
 * the choice to an optional AppUpdatePromptChoiceListener. Only onAccept first opens the app's
 * store listing.
 */
package com.norlavio.android.utils.updatechecker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.norlavio.android.R;

public class AppUpdatePrompt implements AppUpdatePromptFragment.AppUpdatePromptFragmentInterface {

    public static final String TAG = AppUpdatePrompt.class.getSimpleName();
    private FragmentActivity fragmentActivity;
    private String title;
    private String message;
    private String positive;
    private String negative;
    private AppUpdatePromptChoiceListener appUpdatePromptChoiceListener;

    /**
     * context only supplies the text and may differ from fragmentActivity. fragmentActivity is
     * kept for the fragment manager and for starting the store activity.
     */
    public AppUpdatePrompt(Context context, FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
        setTitle(context.getString(R.string.update_prompt_title));
        setMessage(context.getString(R.string.update_prompt_message));
        setPositive(context.getString(R.string.update_prompt_positive));
        setNegative(context.getString(R.string.update_prompt_negative));

    }

    public interface AppUpdatePromptChoiceListener {
        void handleAccept();
        void handleNegative();
    }


    /**
     * Nothing happens if a fragment tagged TAG is already added, so repeated calls don't stack
     * dialogs. Every literal "version_name" in the message is replaced: "Get version_name now"
     * with version_number "v" becomes "Get v now".
     */
    public void showDialog(String version_number) {
        if (fragmentActivity.getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            String msg = getMessage().replace("version_name",version_number);
            AppUpdatePromptFragment appUpdatePromptFragment =
                    AppUpdatePromptFragment.newInstance(getTitle(), msg,
                            getPositive(), getNegative());
            appUpdatePromptFragment.setData(this);
            appUpdatePromptFragment.show(fragmentActivity.getSupportFragmentManager(), TAG);
        }
    }

    /**
     * The market: details URI is built from this app's package name. The listener still gets
     * handleAccept when no activity can handle it and only the short toast is shown.
     */
    @Override
    public void onAccept() {

        try {
            fragmentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + fragmentActivity.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(fragmentActivity, "Could not launch Play Store!", Toast.LENGTH_SHORT).show();
        }
        if (this.appUpdatePromptChoiceListener != null)
            this.appUpdatePromptChoiceListener.handleAccept();
    }

    /**
     * Only forwards the choice; nothing is launched.
     */
    @Override
    public void onCancel() {
        if (this.appUpdatePromptChoiceListener != null)
            this.appUpdatePromptChoiceListener.handleNegative();
    }

    public void setAppUpdatePromptChoiceListener(AppUpdatePromptChoiceListener appUpdatePromptChoiceListener) {
        this.appUpdatePromptChoiceListener = appUpdatePromptChoiceListener;
    }

    private String getTitle() {
        return title;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    private String getMessage() {
        return message;
    }

    private void setMessage(String message) {
        this.message = message;
    }

    private String getPositive() {
        return positive;
    }

    private void setPositive(String positive) {
        this.positive = positive;
    }

    private String getNegative() {
        return negative;
    }

    private void setNegative(String negative) {
        this.negative = negative;
    }
}
