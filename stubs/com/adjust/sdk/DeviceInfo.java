/*
 * Stand-in for Adjust's DeviceInfo, which no served Adjust SDK offers: the device fields that
 * AdjustSdk reads, computed from the config's context and android.os.Build when it is built.
 */
package com.adjust.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

public class DeviceInfo {

    public String country;
    public String androidId;
    public String abi;
    public String apiLevel;
    /** Comes from Google Play services, which this app doesn't have. */
    public String appSetId;
    public String deviceName;
    public String osVersion;
    public String deviceType;
    public String hardwareName;
    public String packageName;
    public String screenDensity;

    public DeviceInfo(AdjustConfig config) {
        Context context = config.context;
        Configuration configuration = context.getResources().getConfiguration();
        country = configuration.getLocales().get(0).getCountry();
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        abi = Build.SUPPORTED_ABIS[0];
        apiLevel = String.valueOf(Build.VERSION.SDK_INT);
        deviceName = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        int size = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        deviceType = size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
        hardwareName = Build.DISPLAY;
        packageName = context.getPackageName();
        int density = context.getResources().getDisplayMetrics().densityDpi;
        screenDensity = density < DisplayMetrics.DENSITY_MEDIUM ? "low"
                : density < DisplayMetrics.DENSITY_HIGH ? "medium" : "high";
    }
}
