/*
 * Builds and holds one device description string for the app; init sets it from a context, and it
 * can be read or replaced afterwards.
 */
package com.norlavio.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Class that provide information about our device to other classes.
 *
 */
public class DeviceInfoProvider {
    private static DeviceInfoProvider instance = new DeviceInfoProvider();
    private String deviceInfo;
    public static DeviceInfoProvider getInstance() {
        return instance;
    }

    /**
     * Starts empty, so getDeviceInfo returns an empty string until init succeeds or setDeviceInfo
     * is called.
     */
    private DeviceInfoProvider() {
        deviceInfo = "";
    }

    /**
     * Initialize the getting and setting of our device information.
     * @param context
     */
    public void init(Context context) {
        PackageManager packageManager = context.getPackageManager();

        try {
            // This local variable shadows the field. The field is assigned only after the version
            // lookup succeeds, so a NameNotFoundException keeps the previous value.
            String deviceInfo = StringHelper.getDeviceInfo();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String version = packageInfo.versionName;
            // Appends the app version; for example, versionName "3.2" adds the suffix "_B3.2".
            deviceInfo += "_B" + version;
            this.deviceInfo  = deviceInfo;

        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    public String getDeviceInfo(){
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }


}
