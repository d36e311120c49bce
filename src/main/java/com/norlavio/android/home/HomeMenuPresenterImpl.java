/*
 * Routes clicks on the home screen to the view: a click on the view with id
 * textViewEditProfileCity asks the view to show the city and country prompt, and other clicks do
 * nothing.
 */
package com.norlavio.android.home;

import android.view.View;

import com.norlavio.android.R;

public class HomeMenuPresenterImpl implements HomeMenuPresenter {

    private HomeMenuView homeMenuView;


    public HomeMenuPresenterImpl(HomeMenuView homeMenuView) {
        this.homeMenuView = homeMenuView;

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textViewEditProfileCity:
                homeMenuView.showCityCountrySelectionPrompt();

                break;
            default:
                break;
        }
    }
}
