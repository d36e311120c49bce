package com.norlavio.android.introduction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlavio.android.R;

/**
 * Intro page 2: meeting people nearby or by search. It only shows its layout; the pager's buttons
 * belong to IntroductionActivity.
 */
public class Intro2Fragment extends Fragment {

    public static Fragment newInstance(String name, String instance) {
        Intro2Fragment fragment = new Intro2Fragment();
        Bundle arguments = new Bundle();
        arguments.putString("name", name);
        arguments.putString("instance", instance);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro2, container, false);
    }
}
