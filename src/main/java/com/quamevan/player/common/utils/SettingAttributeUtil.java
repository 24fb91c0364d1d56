package com.quamevan.player.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quamevan.player.common.UtilBase;

/**
 * Playback settings and facts kept in the app's "setting_attribute" preferences: the decoder
 * (0 software, 1 hardware; software until chosen), the default render, the automatic skip of
 * openings and endings (off until switched on) and the public IP address last learned.
 */
public class SettingAttributeUtil {

    private static SharedPreferences prefs() {
        return UtilBase.getAppContext().getSharedPreferences("setting_attribute", Context.MODE_PRIVATE);
    }

    public static int getMediaCodec() {
        return prefs().getInt("media_codec", 0);
    }

    public static void setMediaCodec(int mediaCodec) {
        prefs().edit().putInt("media_codec", mediaCodec).apply();
    }

    public static void setDefaultRender(int render) {
        prefs().edit().putInt("default_render", render).apply();
    }

    public static boolean getIsSkipOverHeadAndTailAuto() {
        return prefs().getBoolean("skip_head_tail_auto", false);
    }

    public static String getIpStr() {
        return prefs().getString("ip_str", "");
    }

    public static void setIpStr(String ip) {
        prefs().edit().putString("ip_str", ip).apply();
    }
}
