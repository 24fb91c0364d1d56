/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (the SDK can't be had here). It logs the
 * channel it is started with and writes reported errors to the Android log instead of
 * sending them anywhere. Only the members the app calls exist.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static class UMAnalyticsConfig {
        final String channelId;

        public UMAnalyticsConfig(Context context, String appKey, String channelId) {
            this.channelId = channelId;
        }
    }

    public static void startWithConfigure(UMAnalyticsConfig umAnalyticsConfig) {
        Log.i(TAG, "analytics started, channel " + umAnalyticsConfig.channelId);
    }

    public static void reportError(Context context, Throwable error) {
        Log.w(TAG, "reportError", error);
    }

    public static void reportError(Context context, String error) {
        Log.w(TAG, "reportError: " + error);
    }
}
