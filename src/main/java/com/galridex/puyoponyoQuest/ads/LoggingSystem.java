package com.galridex.puyoponyoQuest.ads;

import android.app.Activity;
import android.content.Context;

import java.util.Locale;

/**
 * Keeps the ads manager and activity it is given, and tells the app's name and language that go
 * into the web views' URLs (never null).
 */
public class LoggingSystem {
    public AdsManager adsManager;
    public Activity activity;

    public void init(AdsManager adsManager, Activity activity) {
        this.adsManager = adsManager;
        this.activity = activity;
    }

    // the app's label; the package name when it has none
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getLang() {
        return Locale.getDefault().getLanguage();
    }
}
