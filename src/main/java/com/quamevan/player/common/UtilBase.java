package com.quamevan.player.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * App-wide registry: the application context, build facts (debug build, TV package, version,
 * manifest meta-data) and the screen classes the app registers at start, so shared code can open
 * the app's own screens without knowing them.
 */
public class UtilBase {
    private static Context appContext;
    private static Boolean debug;
    private static Class<?> playActivityClass;
    private static Class<?> homeActivityClass;
    private static Class<?> filterActivityClass;
    private static Class<?> tvVideoSynopsisActivity;
    private static Class<?> rankingTvActivityClass;

    public static void setAppContext(Context context) {
        appContext = context;
        debug = null;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Follows the DEBUG flag of the app's BuildConfig (looked up by the app's package name).
     */
    public static boolean isDebug() {
        if (debug == null) {
            if (appContext == null) {
                return false;
            }
            try {
                debug = Class.forName(appContext.getPackageName() + ".BuildConfig").getField("DEBUG").getBoolean(null);
            } catch (Exception e) {
                debug = false;
            }
        }
        return debug;
    }

    /**
     * True for the TV build of the app, whose package name ends in ".tv".
     */
    public static boolean isTVPackage() {
        return appContext != null && appContext.getPackageName().endsWith(".tv");
    }

    /**
     * The value of an application meta-data entry of the manifest, or null when it is absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || !info.metaData.containsKey(key)) {
                return null;
            }
            Object value = info.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName() {
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void setPlayActivityClass(Class<?> cls) {
        playActivityClass = cls;
    }

    public static Class<?> getPlayActivityClass() {
        return playActivityClass;
    }

    public static void setHomeActivityClass(Class<?> cls) {
        homeActivityClass = cls;
    }

    public static Class<?> getHomeActivityClass() {
        return homeActivityClass;
    }

    public static void setFilterActivityClass(Class<?> cls) {
        filterActivityClass = cls;
    }

    public static Class<?> getFilterActivityClass() {
        return filterActivityClass;
    }

    public static void setTvVideoSynopsisActivity(Class<?> cls) {
        tvVideoSynopsisActivity = cls;
    }

    public static Class<?> getTvVideoSynopsisActivity() {
        return tvVideoSynopsisActivity;
    }

    public static void setRankingTvActivityClass(Class<?> cls) {
        rankingTvActivityClass = cls;
    }

    public static void startActivity(Context context, Class<?> cls) {
        startActivity(context, cls, null, false);
    }

    /**
     * Opens the screen with the extras. newTask starts it in a new task; a context that is not
     * an Activity always needs one.
     */
    public static void startActivity(Context context, Class<?> cls, Bundle extras, boolean newTask) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
