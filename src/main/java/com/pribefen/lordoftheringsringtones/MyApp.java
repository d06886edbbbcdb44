/*
 * Application class whose onCreate initializes the ad SDK once per process, before any activity is
 * created.
 */
package com.pribefen.lordoftheringsringtones;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;

public final class MyApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(this);
    }
}
