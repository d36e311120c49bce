/*
 * Lets the user edit the nearby-people filter kept on the provider's UserProfile: three gender
 * boxes and a pair of exclusive show all and my connections boxes. onCreate finds the views and
 * wires every box and the apply button to onClick before copying any saved filter into the boxes;
 * that order matters because the fields stay null until the views are found. onClick re-checks a
 * box whose click would leave its group empty. Apply writes a new NearbyFilters to the profile and
 * finishes with RESULT_OK, while the up button finishes with RESULT_CANCELED and writes nothing.
 */
package com.norlavio.android.people.nearby;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.models.NearbyFilters;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.data.UserProfileProvider;

/**
 * People Nearby Filter Screen
 *
 */
public class PeopleNearbyFilterActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = PeopleNearbyFilterActivity.class.getSimpleName();
	
	private CheckBox maleCheckBox;
	private CheckBox femaleCheckBox;
	private CheckBox transgenderCheckBox;
    private CheckBox showAllCheckBox;
    private CheckBox myConnectionsCheckBox;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Standard
		super.onCreate(savedInstanceState);
				
		// Initialize Views
		initializeViews();
		
		// Initialize Views Values
		initializeViewValues();
		
	}

	/**
	 * Initialize Views Values 
	 */
	private void initializeViewValues() {
		
		// User Profile Provider
		UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
		NearbyFilters nearbyFilter = userProfile.getNearbyFilters();
		// With no saved filter, the boxes keep the layout's defaults.
		boolean nearbyFilterExists = (nearbyFilter != null);
		
		// Only set values if nearbyFilter exist
		if (nearbyFilterExists) {		

			// Male
			maleCheckBox.setChecked(nearbyFilter.isMaleIncluded());
			
			// Female
			femaleCheckBox.setChecked(nearbyFilter.isFemaleIncluded());

			// Transgender
			transgenderCheckBox.setChecked(nearbyFilter.isTransgenderIncluded());
            showAllCheckBox.setChecked(nearbyFilter.isShowAll());
            // My connections is never stored; it is rebuilt as the opposite of show all, which
            // keeps the two boxes exclusive on open.
            myConnectionsCheckBox.setChecked(!showAllCheckBox.isChecked());
		}
	}

	/**
	 * Initialize Views
	 */
	private void initializeViews() {

		// Set Content View
		setContentView(R.layout.activity_nearby_filter);

		// Get ActionBar
		ActionBar actionBar = getActionBar();	
		// getActionBar can return null, for example under a theme without an action bar;
		// configuration is then skipped.
		if (actionBar != null) {
			// Configure
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			// Set Title
			actionBar.setTitle(getString(R.string.nearby_filter));
		}
		
		// Male
		maleCheckBox = (CheckBox) findViewById(R.id.nearbyMaleCheckBox);
		maleCheckBox.setOnClickListener(this);
		
		// Female
		femaleCheckBox = (CheckBox) findViewById(R.id.nearbyFemaleCheckBox);
		femaleCheckBox.setOnClickListener(this);
		
		// Transgender
		transgenderCheckBox = (CheckBox) findViewById(R.id.nearbyTransgenderCheckBox);
		transgenderCheckBox.setOnClickListener(this);

        showAllCheckBox = (CheckBox) findViewById(R.id.nearbyFilterShowAll);
        showAllCheckBox.setOnClickListener(this);

        myConnectionsCheckBox = (CheckBox) findViewById(R.id.nearbyFilterMyConnections);
        myConnectionsCheckBox.setOnClickListener(this);
		
		// Apply
		Button applyButton = (Button) findViewById(R.id.nearbyFilterApply);
		applyButton.setOnClickListener(this);
	}	
	
    /**
     * Event Handler for Action Bar Items
     */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean eventHandled = false;
		
		// The up arrow enabled in initializeViews; leaving this way cancels without saving.
		if (item.getItemId() == android.R.id.home) {
			
			// Result
			this.setResult(RESULT_CANCELED);
			
			// Finish
			eventHandled = true;
			finish();
		}
		else {
			
			// Super
			eventHandled = super.onOptionsItemSelected(item);
		}
		
		// Return
		return eventHandled;
	}	
	
	/**
	 * Private Methods
	 */
	
	/**
	 * Update Nearby Filters
	 */	
	private void updateNearbyFilters() {
		
		// Nearby Filters
		NearbyFilters nearbyFilter = new NearbyFilters();
		// A new NearbyFilters replaces the old one whole, so anything not set here holds whatever
		// a fresh instance holds.
		nearbyFilter.setFemaleIncluded(femaleCheckBox.isChecked());
		nearbyFilter.setMaleIncluded(maleCheckBox.isChecked());
		nearbyFilter.setTransgenderIncluded(transgenderCheckBox.isChecked());

        // Only show all is saved; an unchecked show all reopens as my connections checked.
        nearbyFilter.setShowAll(showAllCheckBox.isChecked());

        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        // The change goes onto the profile the provider returns; the caller learns of it only
        // through RESULT_OK.
        userProfile.setNearbyFilters(nearbyFilter);
	}
	
	/**
	 * Implementation of OnClickListener Interface
	 */

	@Override
	public void onClick(View view) {
        // A CheckBox toggles before its click listener runs, so these read the state the click
        // produced. Example: with only male checked, tapping male leaves all three unchecked, and
        // male is checked again.
        boolean allIsUnchecked = (!maleCheckBox.isChecked() && !femaleCheckBox.isChecked() && !transgenderCheckBox.isChecked()) ? true : false;
        boolean allPeopleOptionUnselected = (!showAllCheckBox.isChecked() && !myConnectionsCheckBox.isChecked()) ? true : false;

        int viewId = view.getId();
        switch (viewId) {

            // Male
            case R.id.nearbyMaleCheckBox:
                if (allIsUnchecked) {
                    maleCheckBox.setChecked(true);
                }
                break;

            // Female
            case R.id.nearbyFemaleCheckBox:
                if (allIsUnchecked) {
                    femaleCheckBox.setChecked(true);
                }
                break;

            // Transgender
            case R.id.nearbyTransgenderCheckBox:
                if (allIsUnchecked) {
                    transgenderCheckBox.setChecked(true);
                }
                break;

            // Show All
            case R.id.nearbyFilterShowAll:
                // Example: with show all on and my connections off, tapping show all turns it off,
                // both are then off, and it is checked again. Tapping it while my connections is
                // on turns show all on and my connections off.
                myConnectionsCheckBox.setChecked(false);
                if (allPeopleOptionUnselected) {
                    showAllCheckBox.setChecked(true);
                }
                break;

            // My Connections
            case R.id.nearbyFilterMyConnections:
                showAllCheckBox.setChecked(false);
                if (allPeopleOptionUnselected) {
                    myConnectionsCheckBox.setChecked(true);
                }
                break;

            // Apply
            case R.id.nearbyFilterApply:

                // Filters are saved before the result is set and the activity finishes, so the
                // caller sees the new values when it handles RESULT_OK.
                updateNearbyFilters();

                // Result
                this.setResult(RESULT_OK);

                // Finish
                finish();
                break;

            default:
                break;
        }
	}
}
