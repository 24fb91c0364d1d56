package com.quamevan.player.common;

import android.content.Context;

/**
 * Screen metrics.
 */
public class DisplayUtil {

    /**
     * Pixels per dp of the screen (1.0 at 160 dpi).
     */
    public static float getScaleDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
