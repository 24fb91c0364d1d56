package com.welvaria.bas.util.thirdtrack;

import android.app.Activity;
import android.provider.Settings;

/**
 * Fills the macros of third-party tracking URLs: __TS__ (the time in ms), __OS__ (0 for Android)
 * and __ANDROIDID__ (empty without an activity). A filled URL has no macros left, so filling it
 * again changes nothing.
 */
public class UrlBuilder {
    public static String replaceThirdTrackingUrl(String url, Activity activity) {
        if (url == null) {
            return null;
        }
        String androidId = activity == null ? null
                : Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return url.replace("__TS__", String.valueOf(System.currentTimeMillis()))
                .replace("__OS__", "0")
                .replace("__ANDROIDID__", androidId == null ? "" : androidId);
    }
}
