package com.norlavio.android.introduction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlavio.android.R;

/**
 * Intro page 3: connecting by scanning a QR code. It only shows its layout; the pager's buttons
 * belong to IntroductionActivity.
 */
public class Intro3Fragment extends Fragment {

    public static Fragment newInstance(String name, String instance) {
        Intro3Fragment fragment = new Intro3Fragment();
        Bundle arguments = new Bundle();
        arguments.putString("name", name);
        arguments.putString("instance", instance);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro3, container, false);
    }
}
