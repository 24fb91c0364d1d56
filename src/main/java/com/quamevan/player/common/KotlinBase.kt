package com.quamevan.player.common

import java.util.UUID

/**
 * Device-level helpers written in Kotlin.
 */
class KotlinBase {
    companion object {
        /**
         * A random id made on the first call and kept in the app's preferences, so it stays the
         * same for this installation.
         */
        fun getDeviceOnceUUID(): String {
            val prefs = SharedPreferencesUtil.instance("device")
            val context = UtilBase.getAppContext()
            var id: String = prefs.getData(context, "once_uuid", "")
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString().replace("-", "")
                prefs.saveData(context, "once_uuid", id)
            }
            return id
        }
    }
}
