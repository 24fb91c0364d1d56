package com.quamevan.player.common;

import android.content.Context;

/**
 * Feature switches per platform, app version and channel, kept in the app's "func_state"
 * preferences under "FUNC_PLATFORM_VERSION_CHANNEL". A feature nothing has switched on is off.
 */
public class FuncManager {

    public static boolean getFuncState(Context context, String func, String platform, int version, String channel) {
        return context.getSharedPreferences("func_state", Context.MODE_PRIVATE)
                .getBoolean(func + "_" + platform + "_" + version + "_" + channel, false);
    }
}
