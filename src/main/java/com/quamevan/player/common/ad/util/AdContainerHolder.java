package com.quamevan.player.common.ad.util;

import android.content.Context;

import com.quamevan.player.common.ad.AdInfo;

/**
 * An ad SDK as the ad layer knows it (an entry of AdManager.adMap): it makes the containers of the
 * ads it serves, and sets itself up before the first one.
 */
public abstract class AdContainerHolder {
    /** A container for the ad; made on a thread with a looper. */
    public abstract AdContainer create(AdInfo info);

    /** Sets up the SDK, off the main thread; an SDK that needs nothing keeps this. */
    public void load(Context context) {
    }
}
