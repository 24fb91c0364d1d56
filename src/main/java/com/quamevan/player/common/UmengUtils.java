package com.quamevan.player.common;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * The app's analytics reports.
 */
public class UmengUtils {

    /**
     * Reports a failed P2P task creation with the engine's error code.
     */
    public static void reportBTError(Context context, String errCode) {
        MobclickAgent.reportError(context, "BT_ERROR:" + errCode);
    }
}
