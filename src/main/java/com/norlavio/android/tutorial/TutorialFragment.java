/*
 * Shows one of three tutorial screens, chosen by an integer in the fragment's arguments, and
 * records in shared preferences that this screen has been seen. onCreateView reads the type,
 * inflates the matching layout, then either hides the "got it" button or wires it up, and finally
 * marks the type as seen. Creating the view is therefore enough to count as seeing the tutorial.
 * Tapping the button runs close, which sends a local "tutorial_closed" broadcast and pops the
 * activity's back stack. Arguments must be set before the view is created, because both
 * onCreateView and saveTutorialPreferences read them.
 */
package com.norlavio.android.tutorial;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norlavio.android.R;
import com.norlavio.android.utils.data.SharedPreferencesProvider;

public class TutorialFragment extends Fragment implements View.OnClickListener {
    /**
     * Argument keys: the int tutorial type, and a boolean that hides the got-it button when it is
     * false.
     */
    public static final String BUNDLE_TUTORIAL_TYPE = "tt";
    public static final String BUNDLE_SHOW_BUTTON = "sb";

    /**
     * Tutorial type values stored under BUNDLE_TUTORIAL_TYPE; each value selects one layout and
     * one seen flag.
     */
    public static final int BUNDLE_WALLET_ACTIVATION = 1;
    public static final int BUNDLE_SEND_GIFT = 2;
    public static final int BUNDLE_PUSH_NOTIFICATION = 3;

    /**
     * Preference keys that are set to true once the matching tutorial's view has been created.
     */
    public static final String BUNDLE_TUTORIAL_HAS_SEEN_WALLET_ACTIVATION = "hswa";
    public static final String BUNDLE_TUTORIAL_HAS_SEEN_SEND_GIFT = "hssg";
    public static final String BUNDLE_TUTORIAL_HAS_SEEN_PUSH_NOTIFICATION = "hspn";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        boolean dontShowButton = true;

        int tutorialType = getArguments().getInt(BUNDLE_TUTORIAL_TYPE);
        int layoutToInflate = -1;

        switch (tutorialType) {
            case BUNDLE_WALLET_ACTIVATION:
                layoutToInflate = R.layout.fragment_tutorial_wallet_activation;
                break;
            case BUNDLE_SEND_GIFT:
                layoutToInflate = R.layout.fragment_tutorial_send_gift;
                break;
            case BUNDLE_PUSH_NOTIFICATION:
                layoutToInflate = R.layout.fragment_tutorial_push_notification;
                break;
        }

        View view = inflater.inflate(layoutToInflate, container, false);
        // Inverts the show-button argument. A missing key defaults to true, so the button is shown
        // unless the caller passes false explicitly.
        dontShowButton = getArguments().getBoolean(BUNDLE_SHOW_BUTTON, true) ? false : true;
        Button buttonGotIt = (Button) view.findViewById(R.id.tutorialGotIt);

        // Hiding rather than wiring means onClick can only ever be reached when the argument
        // allowed the button.
        if (dontShowButton) {
            //We make the got it button invisible so that we can preserve the alignment of other views in the layout.
            buttonGotIt.setVisibility(View.INVISIBLE);
        } else {
            buttonGotIt.setOnClickListener(this);
        }

        // Runs on every view creation, including recreation after a configuration change; writing
        // true again leaves the flag unchanged.
        saveTutorialPreferences();
        return view;

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tutorialGotIt:
                close();
                break;
        }

    }

    private void saveTutorialPreferences() {
        SharedPreferencesProvider sharedPreferencesProvider = SharedPreferencesProvider.getInstance();
        SharedPreferences preferences = sharedPreferencesProvider.getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();

        // Reads the type from the arguments again instead of a field, so it must use the same
        // values as onCreateView's switch for the seen flag to match the layout shown.
        int tutorialType = getArguments().getInt(BUNDLE_TUTORIAL_TYPE);

        switch (tutorialType) {
            case BUNDLE_WALLET_ACTIVATION:
                editor.putBoolean(BUNDLE_TUTORIAL_HAS_SEEN_WALLET_ACTIVATION, true);
                break;
            case BUNDLE_SEND_GIFT:
                editor.putBoolean(BUNDLE_TUTORIAL_HAS_SEEN_SEND_GIFT, true);
                break;
            case BUNDLE_PUSH_NOTIFICATION:
                editor.putBoolean(BUNDLE_TUTORIAL_HAS_SEEN_PUSH_NOTIFICATION, true);
                break;
        }

        // apply writes asynchronously, so the flag may not yet be on disk if the process ends
        // immediately afterwards.
        editor.apply();

    }

    private void close() {
        Intent intent = new Intent("tutorial_closed");
        // The synchronous broadcast runs local receivers of "tutorial_closed" before the
        // back-stack pop below is requested.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcastSync(intent);
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.popBackStack();
    }


}
