package com.norlavio.android.people.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norlavio.android.R;
import com.norlavio.android.home.securityprivacy.nearby.NearbySettingsActivity;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.data.UserProfileProvider;

/**
 * Nearby tab shown while the user's search permission hides them from nearby search. Hidden
 * users do not see others either, so the tab explains that and, for a logged-in user, opens the
 * nearby setting where it can be changed.
 */
public class PeopleNearbyDisabledFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_people_nearby_disabled, container, false);

        Button buttonNearbySettings = (Button) rootView.findViewById(R.id.buttonNearbySettings);
        buttonNearbySettings.setOnClickListener(this);

        // Guests have no settings to change.
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        boolean isUserLoggedIn = userProfile != null && userProfile.getIsLoggedIn() == 1;
        buttonNearbySettings.setVisibility(isUserLoggedIn ? View.VISIBLE : View.GONE);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonNearbySettings:
                startActivity(new Intent(getActivity(), NearbySettingsActivity.class));
                break;
        }
    }
}
