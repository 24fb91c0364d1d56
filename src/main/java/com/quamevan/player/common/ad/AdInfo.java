package com.quamevan.player.common.ad;

import org.json.JSONObject;

/**
 * One ad position of the ad settings: where the ad goes (type, e.g. "splash" or a film list's ad
 * type), which SDK serves it (its key in AdManager.adMap), the app id and slot at that SDK's
 * server, and whether it is on.
 */
public class AdInfo {
    private final String type;
    private final String sdk;
    private final int appId;
    private final int slot;
    private final boolean enable;

    /** From {"type":"splash","sdk":"SOFA","app_id":1,"slot":2,"enable":true}; what is missing is off or 0. */
    public AdInfo(JSONObject json) {
        type = json.optString("type");
        sdk = json.optString("sdk");
        appId = json.optInt("app_id");
        slot = json.optInt("slot");
        enable = json.optBoolean("enable");
    }

    public String getType() {
        return type;
    }

    public String getSdk() {
        return sdk;
    }

    public int getAppId() {
        return appId;
    }

    public int getSlot() {
        return slot;
    }

    public boolean isEnable() {
        return enable;
    }
}
