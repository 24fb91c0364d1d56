package com.welvaria.bas.util;

import android.os.Build;

import com.welvaria.bas.api.AdRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the arguments of an ad request: a JSON object with the app id, the slot and the device.
 */
public class RequestUtils {
    private static final RequestUtils INSTANCE = new RequestUtils();

    public static RequestUtils getInstance() {
        return INSTANCE;
    }

    public String createRequestArgs(AdRequest request) {
        JSONObject args = new JSONObject();
        try {
            args.put("appId", request.getAppId())
                    .put("slot", request.getSlot())
                    .put("os", "android")
                    .put("osVersion", Build.VERSION.RELEASE)
                    .put("brand", Build.MANUFACTURER)
                    .put("model", Build.MODEL)
                    .put("ua", DeviceUtils.getUserAgent())
                    .put("ts", System.currentTimeMillis());
        } catch (JSONException e) {
            // the keys are not null and the values are plain, so put does not fail
        }
        return args.toString();
    }
}
