/*
 * Final introduction page: it underlines the peek-inside label and makes a tap on it skip sign-up.
 * The tap logs a SkipSignUp event and asks the host activity to open the people tab. Each start
 * and stop of the fragment opens and closes an analytics session.
 */
package com.norlavio.android.introduction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlavio.android.R;
import com.flurry.android.FlurryAgent;

public class Intro6Fragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro6, container,
                false);
        TextView peekInside = (TextView) view.findViewById(R.id.introPeekInside);
        // The underline span covers the whole label, from 0 to its length.
        SpannableString content = new SpannableString(peekInside.getText());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        peekInside.setText(content);
        peekInside.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Assumes the host is IntroductionActivity; under any other activity this cast throws
        // ClassCastException.
        IntroductionActivity introductionActivity = (IntroductionActivity) getActivity();
        switch (v.getId()) {
            case R.id.introPeekInside:
                FlurryAgent.logEvent("SkipSignUp");
                introductionActivity.navigateToPeopleTab();
                break;

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getActivity());
    }
}
