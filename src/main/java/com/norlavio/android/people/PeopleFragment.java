/*
 * Shows the people screen as three tabs: connected, nearby (live or disabled) and search. A
 * TabHost and a ViewPager are kept in step by listeners. Tab changes are saved under
 * last_people_tab, and the next view creation reopens that tab. The nearby filter menu item either
 * opens the filter screen for a result or clears the filters. Either way the fragment then
 * rebuilds by replacing itself with a fresh instance. Users who are not logged in may stay on tab
 * 1; moving elsewhere shows a login or signup prompt.
 */
package com.norlavio.android.people;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.norlavio.android.R;
import com.norlavio.android.login.LoginActivity;
import com.norlavio.android.models.NearbyFilters;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.people.connected.ConnectedFragment;
import com.norlavio.android.people.nearby.PeopleNearbyDisabledFragment;
import com.norlavio.android.people.nearby.PeopleNearbyFilterActivity;
import com.norlavio.android.people.nearby.PeopleNearbyFragment;
import com.norlavio.android.people.search.PeopleSearchFragment;
import com.norlavio.android.registration.RegisterActivity;
import com.norlavio.android.utils.UiHelper;
import com.norlavio.android.utils.data.PeopleNearbyProvider;
import com.norlavio.android.utils.data.SharedPreferencesProvider;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.flurry.android.FlurryAgent;

public class PeopleFragment extends Fragment implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener, DialogInterface.OnClickListener {
	public static final String TAG = PeopleFragment.class.getSimpleName();

	/**
	 * The Nearby tab is registered under one of two tags depending on nearbyAllowed, so a lookup
	 * by tag must allow for both.
	 */
	public static final String TAG_CONNECTED = "TAG_CONNECTED";
	public static final String TAG_NEARBY = "TAG_NEARBY";
	public static final String TAG_NEARBY_DISABLED = "TAG_NEARBY_DISABLED";
	public static final String TAG_SEARCH = "TAG_SEARCH";
	
	private PeopleFragmentTabAdapter peopleFragmentTabAdapter;
	private TabHost tabHost;
	private ViewPager viewPager;
	private MenuItem nearbyFilterMenu;
	SharedPreferences sharedPreferences;

	int newConnectionsRequestCount = 0;
	int totalNotificationCount = 0;
	
	/**
	 * True on a first-time start, or when the profile's search permission contains "Everyone". If
	 * any link in that chain is null, it stays false.
	 */
	private boolean nearbyAllowed;
	private boolean isFirstTime = false;
	private boolean isConnected = false;

	/**
	 * Gives an empty argument bundle, so onCreate sees non-null arguments with both flags false.
	 * onNearbyFiltersUpdated then replaces them with its own bundle.
	 */
	public static PeopleFragment newInstance() {
		PeopleFragment fragment = new PeopleFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			navigateToLoginScreen();
			break;

		case DialogInterface.BUTTON_NEGATIVE:
			navigateToSignupScreen();
			break;

		// "Not now" closes the prompt and returns both views to tab 1, the Nearby position that
		// logged-out users may view.
		case DialogInterface.BUTTON_NEUTRAL:
			viewPager.setCurrentItem(1);
			tabHost.setCurrentTab(1);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			Bundle bundle = getArguments();
			// is_first_time skips the permission check and always enables the live Nearby tab. The
			// rebuild in onNearbyFiltersUpdated sets it only where Nearby was enabled.
			isFirstTime = bundle.getBoolean("is_first_time", false);
			isConnected = bundle.getBoolean("is_connected", false);
		}

		setHasOptionsMenu(true);

		// A first-time start skips the profile check entirely.
		if (isFirstTime) {

			nearbyAllowed = true;
		} else {
			try {
				nearbyAllowed = UserProfileProvider.getInstance().getUserProfile().getSearchPermission().contains("Everyone");
			} catch (NullPointerException e) {
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_people, container, false);

		sharedPreferences = SharedPreferencesProvider.getInstance().getSharedPreferences();

		tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
		tabHost.setup();
		viewPager = (ViewPager) view.findViewById(R.id.pager);
		// A limit of 2 around the current page keeps all three pages alive while swiping between
		// them.
		viewPager.setOffscreenPageLimit(2);

		peopleFragmentTabAdapter = new PeopleFragmentTabAdapter(getFragmentManager(), getActivity(), tabHost, viewPager);

		// add tabs
		peopleFragmentTabAdapter.addTab(tabHost.newTabSpec(TAG_CONNECTED).setIndicator(getString(R.string.connected).toUpperCase()), ConnectedFragment.class, null);
		// Either way, index 1 is the Nearby slot, which the default tab, the login check and the
		// menu visibility all rely on.
		if (nearbyAllowed)
			peopleFragmentTabAdapter.addTab(tabHost.newTabSpec(TAG_NEARBY).setIndicator(getString(R.string.nearby).toUpperCase()), PeopleNearbyFragment.class, null);
		else
			peopleFragmentTabAdapter.addTab(tabHost.newTabSpec(TAG_NEARBY_DISABLED).setIndicator(getString(R.string.nearby).toUpperCase()), PeopleNearbyDisabledFragment.class, null);
		peopleFragmentTabAdapter.addTab(tabHost.newTabSpec(TAG_SEARCH).setIndicator(getString(R.string.search).toUpperCase()), PeopleSearchFragment.class, null);

		
		// Only tab views that have a title TextView are restyled; others keep their default look.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View v = tabHost.getTabWidget().getChildAt(i);
			TextView tv = (TextView) v.findViewById(android.R.id.title);
			if (tv != null) {
				tv.setTextColor(getResources().getColor(R.color.white));
				v.setBackgroundResource(R.drawable.border_tab_bottom);
			}
		}

		// The tab restored here is set before the listeners attach, so it does not write
		// last_people_tab.
		if (savedInstanceState != null) {
			tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}

		// From here on, changing either view may fire onTabChanged or onPageSelected. Those save
		// the tab and can show the login prompt.
		tabHost.setOnTabChangedListener(this);
		viewPager.setOnPageChangeListener(this);

		// A connected start forces tab 0. Otherwise the saved tab is reopened, or tab 1 if none
		// was saved. A null preferences object skips the selection.
		if (isConnected) {
			tabHost.setCurrentTab(0);
			viewPager.setCurrentItem(0);
		} else {
			try {
				if (sharedPreferences.contains("last_people_tab")) {
					int position = sharedPreferences.getInt("last_people_tab", 0);
					tabHost.setCurrentTab(position);
					viewPager.setCurrentItem(position);
				} else {
					tabHost.setCurrentTab(1);
					viewPager.setCurrentItem(1);
				}
			} catch (NullPointerException e) {
			}
		}

		FlurryAgent.logEvent("ViewPeople");

		
		
		return view;
	}

	/**
	 * This is the counterpart of saveNearbyFiltersPreferences: it nulls the profile filters and
	 * sets the flag back to false.
	 */
	private void clearNearbyFilters() {
		UserProfileProvider.getInstance().getUserProfile().setNearbyFilters(null);

		SharedPreferences prefs = SharedPreferencesProvider.getInstance().getSharedPreferences();
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("has_nearby_filters", false);
		ed.apply();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		UserProfile profile = UserProfileProvider.getInstance().getUserProfile();

		boolean isNearbyFilterTap = item.getItemId() == R.id.action_nearby_filter;
		boolean hasNearbyFilters = profile.getNearbyFilters() != null;

		// The filter item toggles. With filters set, a tap clears them, resets the icon and
		// rebuilds; without filters, it opens the filter screen for request code 1.
		if (isNearbyFilterTap) {
			if (hasNearbyFilters) {
				clearNearbyFilters();
				initializeNearbyFilterMenu();
				onNearbyFiltersUpdated();
			} else
				navigateToNearbyFiltersScreen();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void showLoginPrompt() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getString(R.string.signup_dialog_message));
			builder.setCancelable(false);
			builder.setPositiveButton(getString(R.string.label_login), this);
			builder.setNegativeButton(getString(R.string.lable_signup), this);
			builder.setNeutralButton(getString(R.string.label_not_now), this);
			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
		}
	}

	@Override
	public void onPageSelected(int position) {
		boolean isUserLoggedIn = UserProfileProvider.getInstance().getUserProfile().getIsLoggedIn() == 1;

		// Only tab 1 is open to logged-out users; swiping to Search (2) or Connected (0) shows the
		// prompt.
		if (!isUserLoggedIn && viewPager.getCurrentItem() != 1)
			showLoginPrompt();

		tabHost.setCurrentTab(position);
		hideKeyboard();
		try {
			// The filter item shows only for a logged-in user on Nearby. It is null until the
			// options menu has been created, and the exception that causes is caught.
			nearbyFilterMenu.setVisible(isUserLoggedIn && position == 1);
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		nearbyFilterMenu = menu.findItem(R.id.action_nearby_filter);
		initializeNearbyFilterMenu();
		boolean isUserLoggedIn = UserProfileProvider.getInstance().getUserProfile().getIsLoggedIn() == 1;
		// The item is shown when logged in with Nearby allowed, or whenever the start was not
		// connected. Otherwise the menu resource's own visibility stands.
		if (isUserLoggedIn && nearbyAllowed)
			nearbyFilterMenu.setVisible(true);
		else if (!isConnected)
			nearbyFilterMenu.setVisible(true);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onTabChanged(String tabId) {
		try {
			SharedPreferences sharedPrefs = SharedPreferencesProvider.getInstance().getSharedPreferences();
			SharedPreferences.Editor prefEditor = sharedPrefs.edit();
			// This saved index is what onCreateView reopens on the next start that is not
			// connected.
			prefEditor.putInt("last_people_tab", tabHost.getCurrentTab());
			prefEditor.apply();
		} catch (NullPointerException e) {
		}

		// Syncs the pager to the tab the host now shows.
		viewPager.setCurrentItem(tabHost.getCurrentTab());
		hideKeyboard();
	}

	/**
	 * Rebuilds by replacing this fragment with a fresh instance. is_first_time carries over whether
	 * Nearby is enabled and is_connected=false restores the last tab. Clearing the cached list forces Nearby to
	 * reload.
	 */
	private void onNearbyFiltersUpdated() {
		if (nearbyAllowed)
			nearbyFilterMenu.setVisible(true);

		// clear the cached nearby list and rebuild this fragment
		PeopleNearbyProvider.getInstance().getNearbyList().clear();
		tabHost.getTabWidget().removeAllViews();
		tabHost.removeAllViews();

		FragmentManager fm = getActivity().getSupportFragmentManager();

		Bundle bundle = new Bundle();
		// Carrying nearbyAllowed as is_first_time means that when it is false, the new instance
		// checks the profile permission again.
		bundle.putBoolean("is_first_time", nearbyAllowed);
		bundle.putBoolean("is_connected", false);

		PeopleFragment peopleFragment = PeopleFragment.newInstance();
		peopleFragment.setArguments(bundle);

		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.contentHolderMain, peopleFragment);
		// The commit only schedules the replacement; it runs later on the main thread.
		ft.commit();

		getActivity().setTitle(getString(R.string.menu_people));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 matches navigateToNearbyFiltersScreen; a cancelled filter screen changes
		// nothing.
		boolean isNearbyFilter = resultCode == Activity.RESULT_OK && requestCode == 1;
		if (isNearbyFilter) {
			// Preferences are saved before the rebuild.
			saveNearbyFiltersPreferences();
			onNearbyFiltersUpdated();
			initializeNearbyFilterMenu();
		}
	}

	/**
	 * The icon reflects whether the profile holds filters. It needs nearbyFilterMenu to be set,
	 * which happens in onCreateOptionsMenu.
	 */
	private void initializeNearbyFilterMenu() {
		UserProfile profile = UserProfileProvider.getInstance().getUserProfile();

		boolean hasNearbyFilters = profile.getNearbyFilters() != null;
		if (hasNearbyFilters)
			nearbyFilterMenu.setIcon(R.drawable.nav_filter_selected);
		else
			nearbyFilterMenu.setIcon(R.drawable.nav_filter_normal);
	}

	public void navigateToNearbyFiltersScreen() {
		Intent intent = new Intent(getActivity(), PeopleNearbyFilterActivity.class);
		startActivityForResult(intent, 1);
	}

	
	@Override
	public void onStart() {
		super.onStart();

		// The session started here is closed by onEndSession in onStop.
		FlurryAgent.onStartSession(getActivity(), "FLURRY_API_KEY_PLACEHOLDER");
	}

	@Override
	public void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(getActivity());
	}
	
	private void hideKeyboard() {
		UiHelper.hideKeyboard(getActivity(), viewPager);
	}

	private void navigateToLoginScreen() {
		// The host activity is finished before the login screen starts, so Back does not return to
		// this screen.
		getActivity().finish();
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivity(intent);
	}

	private void navigateToSignupScreen() {
		getActivity().finish();
		Intent intent = new Intent(getActivity(), RegisterActivity.class);
		startActivity(intent);
	}

	private void saveNearbyFiltersPreferences() {
		NearbyFilters filters = UserProfileProvider.getInstance().getUserProfile().getNearbyFilters();
		SharedPreferences sharedPrefs = SharedPreferencesProvider.getInstance().getSharedPreferences();
		SharedPreferences.Editor prefEditor = sharedPrefs.edit();

		// The flag and the four choices mirror the profile filters into preferences;
		// clearNearbyFilters resets the flag to false.
		prefEditor.putBoolean("has_nearby_filters", true);
		prefEditor.putBoolean("nearby_female", filters.isFemaleIncluded());
		prefEditor.putBoolean("nearby_male", filters.isMaleIncluded());
		prefEditor.putBoolean("nearby_trans", filters.isTransgenderIncluded());
		prefEditor.putBoolean("nearby_show_all", filters.isShowAll());
		prefEditor.apply();
	}
}
