/*
 * Turns a colour resource id into its colour value through the application context, so callers
 * need no Context.
 */
package com.quamevan.player.common;

import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

/**
 * Colour resources of the app.
 */
public class ColorUtil {

    public static int getColor(@ColorRes int resId) {
        return ContextCompat.getColor(UtilBase.getAppContext(), resId);
    }
}
