/*
 * Stand-in for LiveUtil of the live-source loader library (com.me.jpacg.jsload), which can't be
 * had. It holds only what the app calls: the loader's version, shown on the about dialog after the
 * plugin version. The live channel list itself is fetched by the app's SyncLiveChannel.
 */
package com.me.jpacg.jsload.utils

class LiveUtil {
    companion object {
        private const val VERSION = "1.0.0"

        fun version(): String = VERSION
    }
}
