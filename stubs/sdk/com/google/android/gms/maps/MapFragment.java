/*
 * Stand-in for Google Maps Android API v2's com.google.android.gms.maps.MapFragment (legacy
 * play-services, not served by any Maven registry). A framework android.app.Fragment with an
 * empty view; getMap() gives its GoogleMap, which draws nothing.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public GoogleMap getMap() {
        return map;
    }
}
