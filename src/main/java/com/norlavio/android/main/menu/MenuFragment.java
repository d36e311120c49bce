package com.norlavio.android.main.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlavio.android.R;
import com.norlavio.android.login.LoginActivity;
import com.norlavio.android.registration.RegisterActivity;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.norlavio.android.utils.data.UserProfileProvider;

import java.util.Map;

public class MenuFragment extends Fragment implements MenuFragmentView, View.OnClickListener, DialogInterface.OnClickListener {

    private final String TAG = MenuFragment.class.getName();

    private MenuFragmentClickListener menuFragmentClickListener;
    private Intent intent;

    private Button buttonHome;
    private Button buttonWallet;
    private Button buttonConnect;
    private Button buttonMessages;
    private Button buttonPeople;

    private RelativeLayout newMessageContainer;
    private TextView newMessageCount;

    private boolean isFirstTime;

    private BroadcastReceiver notificationBadgeUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNotificationBadge();
        }
    };

    /**
     * Use this factory method to create a new instance of Menu Fragment
     * @return A new instance of fragment MenuFragment.
     */
    public static MenuFragment newInstance(boolean firstTime) {
        // The flag goes into the arguments so it survives when the system recreates the fragment
        // through the empty constructor.
        MenuFragment fragment = new MenuFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_first_time", firstTime);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework calls this empty constructor when it recreates the fragment. Set state through
     * newInstance instead.
     */
    public MenuFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments the flag stays false, so Home is preselected.
            isFirstTime = getArguments().getBoolean("is_first_time", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Uses the application context. It is paired with the unregister in onDestroy, not with
        // view teardown.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(
                notificationBadgeUpdateReceiver, new IntentFilter("notification_badge_refresh"));

        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        buttonHome = (Button)view.findViewById(R.id.buttonHome);
        buttonWallet = (Button)view.findViewById(R.id.buttonWallet);
        buttonConnect = (Button)view.findViewById(R.id.buttonConnect);
        buttonMessages = (Button)view.findViewById(R.id.buttonMessages);
        buttonPeople = (Button)view.findViewById(R.id.buttonPeople);
        newMessageContainer = (RelativeLayout)view.findViewById(R.id.newMessageContainer);
        newMessageCount = (TextView)view.findViewById(R.id.newMessageCount);

        buttonHome.setOnClickListener(this);
        buttonWallet.setOnClickListener(this);
        buttonConnect.setOnClickListener(this);
        buttonMessages.setOnClickListener(this);
        buttonPeople.setOnClickListener(this);
        // The preselected tab is also disabled, so tapping the current tab does nothing.
        if(isFirstTime) {
            buttonPeople.setSelected(true);
            buttonPeople.setEnabled(false);
        } else {
            buttonHome.setSelected(true);
            buttonHome.setEnabled(false);
        }

        // Runs after the badge views are found, because the method writes to them directly.
        updateNotificationBadge();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement MenuFragmentClickListener. Otherwise attaching
            // fails with the activity's name in the exception.
            menuFragmentClickListener = (MenuFragmentClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the fragment doesn't hold a detached activity.
        menuFragmentClickListener = null;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(notificationBadgeUpdateReceiver);
    }

    @Override
    public void showLoginPrompt() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.signup_dialog_message));
            // Not cancelable, so the dialog closes only through one of its three buttons.
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.label_login), this);
            builder.setNegativeButton(getString(R.string.lable_signup), this);
            builder.setNeutralButton(getString(R.string.label_not_now), this);
            builder.create().show();
        }
        catch(Exception e) {
        }
    }

    @Override
    public void selectHomeMenuButton() {
        // Exactly one tab ends up selected and disabled. The NullPointerException is ignored when
        // this runs before onCreateView has set the buttons.
        try {
            buttonHome.setSelected(true);
            buttonHome.setEnabled(false);
            buttonWallet.setSelected(false);
            buttonWallet.setEnabled(true);
            buttonConnect.setSelected(false);
            buttonConnect.setEnabled(true);
            buttonMessages.setSelected(false);
            buttonMessages.setEnabled(true);
            buttonPeople.setSelected(false);
            buttonPeople.setEnabled(true);
        } catch(NullPointerException npe) {
        }
    }

    @Override
    public void selectWalletMenuButton() {
        try {
            buttonHome.setSelected(false);
            buttonHome.setEnabled(true);
            buttonWallet.setSelected(true);
            buttonWallet.setEnabled(false);
            buttonConnect.setSelected(false);
            buttonConnect.setEnabled(true);
            buttonMessages.setSelected(false);
            buttonMessages.setEnabled(true);
            buttonPeople.setSelected(false);
            buttonPeople.setEnabled(true);
        } catch(NullPointerException npe) {
        }
    }

    @Override
    public void selectMessagesMenuButton() {
        try {
            buttonHome.setSelected(false);
            buttonHome.setEnabled(true);
            buttonWallet.setSelected(false);
            buttonWallet.setEnabled(true);
            buttonConnect.setSelected(false);
            buttonConnect.setEnabled(true);
            buttonMessages.setSelected(true);
            buttonMessages.setEnabled(false);
            buttonPeople.setSelected(false);
            buttonPeople.setEnabled(true);
        } catch(NullPointerException npe) {
        }
    }

    @Override
    public void selectPeopleMenuButton() {
        try {
            buttonHome.setSelected(false);
            buttonHome.setEnabled(true);
            buttonWallet.setSelected(false);
            buttonWallet.setEnabled(true);
            buttonConnect.setSelected(false);
            buttonConnect.setEnabled(true);
            buttonMessages.setSelected(false);
            buttonMessages.setEnabled(true);
            buttonPeople.setSelected(true);
            buttonPeople.setEnabled(false);
        } catch(NullPointerException npe) {
        }
    }

    @Override
    public void selectConnectMenuButton() {
        try {
            buttonHome.setSelected(false);
            buttonHome.setEnabled(true);
            buttonWallet.setSelected(false);
            buttonWallet.setEnabled(true);
            buttonConnect.setSelected(true);
            buttonConnect.setEnabled(false);
            buttonMessages.setSelected(false);
            buttonMessages.setEnabled(true);
            buttonPeople.setSelected(false);
            buttonPeople.setEnabled(true);
        } catch(NullPointerException npe) {
        }
    }

    @Override
    public void onClick(View view) {
        // The People tab is the only tab open without login. Every other tab shows the login
        // prompt until getIsLoggedIn returns 1.
        boolean showLogin = view.getId() != R.id.buttonPeople;
        boolean isLoggedIn = UserProfileProvider.getInstance().getUserProfile().getIsLoggedIn() == 1;

        if(!isLoggedIn && showLogin ){
            showLoginPrompt();
            return;
        }else {

            switch (view.getId()) {
                case R.id.buttonHome:
                    // The host is notified before the tab highlight changes.
                    menuFragmentClickListener.onMenuItemSelected(getResources().getString(R.string.menu_home));
                    selectHomeMenuButton();
                    break;
                case R.id.buttonWallet:

                    menuFragmentClickListener.onMenuItemSelected(getResources().getString(R.string.menu_wallet));
                    selectWalletMenuButton();
                    break;
                case R.id.buttonMessages:
                    menuFragmentClickListener.onMenuItemSelected(getResources().getString(R.string.menu_messages));
                    selectMessagesMenuButton();
                    break;
                case R.id.buttonPeople:
                    menuFragmentClickListener.onMenuItemSelected(getResources().getString(R.string.menu_people));
                    selectPeopleMenuButton();
                    break;
                case R.id.buttonConnect:
                    menuFragmentClickListener.onMenuItemSelected(getResources().getString(R.string.menu_connect));
                    selectConnectMenuButton();
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void updateNotificationBadge() {
        SharedPreferences prefs = SharedPreferencesProvider.getInstance().getSharedPreferences();

        int messageCount = 0;

        if (prefs != null) {
            Map<String, ?> keys = prefs.getAll();

            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                // Sums every preference whose key contains this prefix. Each matching value must
                // be stored as an Integer, or the cast throws.
                if (entry.getKey().contains("message_count_")) {
                    messageCount += (Integer) entry.getValue();
                }
            }

            // A total of zero or less hides the badge and clears its text.
            if (messageCount <= 0) {
                newMessageContainer.setVisibility(View.GONE);
                newMessageCount.setText("");
            } else {
                newMessageContainer.setVisibility(View.VISIBLE);
                newMessageCount.setText(String.valueOf(messageCount));
            }
        } else {
            // Without preferences the badge is hidden, and its old text is left as is.
            newMessageContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // User chooses to sign in
                getActivity().finish();
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // User chooses to sign up
                getActivity().finish();
                intent = new Intent(getActivity(), RegisterActivity.class);
                startActivity(intent);
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                // User chooses to skip sign in
                // Do nothing here
                break;
        }
    }

    public interface MenuFragmentClickListener {
        public void onMenuItemSelected(String menuItem);
    }

}
