package com.quamevan.player.common

import android.content.Context
import android.net.ConnectivityManager

/**
 * Network state of the device.
 */
class NetUtil {
    companion object {
        fun isNetworkAvailable(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return cm.activeNetworkInfo?.isConnected == true
        }

        /**
         * True on Wi-Fi, and on the wired network many TV boxes use: any connection that is not
         * mobile data.
         */
        fun isWIFIAvailable(context: Context): Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = cm.activeNetworkInfo
            return info != null && info.isConnected &&
                    (info.type == ConnectivityManager.TYPE_WIFI || info.type == ConnectivityManager.TYPE_ETHERNET)
        }
    }
}
