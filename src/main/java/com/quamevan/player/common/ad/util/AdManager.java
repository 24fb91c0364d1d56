package com.quamevan.player.common.ad.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.R;
import com.quamevan.player.common.ad.AdInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The ad settings and the ad SDKs. The settings live in the shared preferences "ad_setting":
 * "ad_info" is a JSON array of ad positions (see AdInfo) and "ad_order" lists SDK keys, most
 * wanted first (e.g. "DANGBEI,SOFA"). A setting that the preferences lack is read from the
 * settings that ship with the app, res/raw/ad_setting.json ({"ad_info":[...],"ad_order":"..."}).
 * adMap holds the SDKs by key, in the order they are preferred.
 */
public class AdManager {
    public static final Map<String, AdContainerHolder> adMap =
            Collections.synchronizedMap(new LinkedHashMap<String, AdContainerHolder>());
    /** Through which the settings are read; set by the app's first hook. */
    static Context context;
    /** The ads that are on and have an SDK, in the order of their SDKs. */
    private static volatile List<AdInfo> adState = Collections.emptyList();

    public static void init(Context appContext) {
        context = appContext;
    }

    /** Puts the SDKs named in "ad_order" first, in that order; the others keep theirs. */
    public static void applyAdOrder() {
        String order = setting("ad_order", "");
        synchronized (adMap) {
            Map<String, AdContainerHolder> ordered = new LinkedHashMap<>();
            for (String key : order.split(",")) {
                AdContainerHolder holder = adMap.get(key.trim());
                if (holder != null) {
                    ordered.put(key.trim(), holder);
                }
            }
            ordered.putAll(adMap);
            adMap.clear();
            adMap.putAll(ordered);
        }
    }

    /** Every ad position of the settings, on or off; none when they are missing or unreadable. */
    public static List<AdInfo> readAllAdInfo() {
        List<AdInfo> infos = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(setting("ad_info", "[]"));
            for (int i = 0; i < array.length(); i++) {
                infos.add(new AdInfo(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        return infos;
    }

    /** Whether one of the ads is on and has its SDK. */
    public static boolean hasAdEnable(List<AdInfo> infos) {
        for (AdInfo info : infos) {
            if (info.isEnable() && adMap.containsKey(info.getSdk())) {
                return true;
            }
        }
        return false;
    }

    /** Takes the ads that are on from the settings, ordered by their SDKs, for getAdInfo. */
    public static void initAdState() {
        List<AdInfo> infos = readAllAdInfo();
        List<AdInfo> state = new ArrayList<>();
        synchronized (adMap) {
            for (String sdk : adMap.keySet()) {
                for (AdInfo info : infos) {
                    if (info.isEnable() && sdk.equals(info.getSdk())) {
                        state.add(info);
                    }
                }
            }
        }
        adState = state;
    }

    /** The ad that serves a position: the one on whose SDK comes first; null if none. */
    public static AdInfo getAdInfo(String type) {
        for (AdInfo info : adState) {
            if (info.getType().equals(type)) {
                return info;
            }
        }
        return null;
    }

    /** A setting from the preferences, else from the shipped settings; fallback without either. */
    private static String setting(String key, String fallback) {
        if (context == null) {
            return fallback;
        }
        SharedPreferences prefs = context.getSharedPreferences("ad_setting", Context.MODE_PRIVATE);
        if (prefs.contains(key)) {
            return prefs.getString(key, fallback);
        }
        try (Scanner in = new Scanner(context.getResources().openRawResource(R.raw.ad_setting), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next()).optString(key, fallback);
        } catch (Exception e) {
            LogUtil.e(e);
            return fallback;
        }
    }
}
