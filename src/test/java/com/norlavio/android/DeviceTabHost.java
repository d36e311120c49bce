package com.norlavio.android;

import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Robolectric's TabHost shadow looks the TabWidget up in the activity's views only, so it
 * answers null for the People tab's TabHost, still in the fragment's detached view when the
 * fragment sets up its tabs; this one finds it as a device does. Every test uses it
 * (robolectric.properties).
 */
@Implements(TabHost.class)
public class DeviceTabHost extends ShadowTabHost {
    @RealObject
    private TabHost tabHost;

    @Implementation
    @Override
    protected TabWidget getTabWidget() {
        return reflector(TabHostReflector.class, tabHost).getTabWidget();
    }

    @ForType(TabHost.class)
    interface TabHostReflector {
        @Direct
        TabWidget getTabWidget();
    }
}
