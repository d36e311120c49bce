/*
 * Fifth page of the introduction pager; the page view is inflated from fragment_intro5 without
 * being attached to the container. newInstance stores name and instance as the "name" and
 * "instance" arguments, and nothing in this class reads them back.
 */
package com.norlavio.android.introduction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlavio.android.R;

/**
 * Intro page 5: the wallet. It only shows its layout; the pager's buttons
 * belong to IntroductionActivity.
 */
public class Intro5Fragment extends Fragment {

    public static Fragment newInstance(String name, String instance) {
        Intro5Fragment fragment = new Intro5Fragment();
        Bundle arguments = new Bundle();
        arguments.putString("name", name);
        arguments.putString("instance", instance);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro5, container, false);
    }
}
