/*
 * Decides whether a download may start, given the current network and the stored allow-non-WiFi
 * setting.
 */
package com.quamevan.player.download;

import android.content.Context;

import com.quamevan.player.common.NetUtil;
import com.quamevan.player.common.download.CacheSettingUtil;

public class DownloadSettings {

    public static boolean isAllowStartTask(Context context) {
        boolean isIn3GNetwork = NetUtil.Companion.isNetworkAvailable(context)
                                && (NetUtil.Companion.isWIFIAvailable(context) == false);
        boolean isAllowNonWifiInSettings = CacheSettingUtil.getAllowNonWifiInSP(context);

        // Only an available non-WiFi connection with the setting off gives false; having no
        // network at all gives true.
        return isIn3GNetwork == false || isAllowNonWifiInSettings;
    }
}
