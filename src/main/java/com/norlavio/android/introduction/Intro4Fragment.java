package com.norlavio.android.introduction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlavio.android.R;

/**
 * Intro page 4: messages, stickers, gifts and paid offers. It only shows its layout; the pager's buttons
 * belong to IntroductionActivity.
 */
public class Intro4Fragment extends Fragment {

    public static Fragment newInstance(String name, String instance) {
        Intro4Fragment fragment = new Intro4Fragment();
        Bundle arguments = new Bundle();
        arguments.putString("name", name);
        arguments.putString("instance", instance);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro4, container, false);
    }
}
