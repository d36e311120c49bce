package com.norlavio.android;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run the platform's own code. Robolectric's default TabHost shadow
 * replaces them with a list of specs and looks the TabWidget up in the Activity, which finds none
 * while a fragment is still building its view. Named in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
