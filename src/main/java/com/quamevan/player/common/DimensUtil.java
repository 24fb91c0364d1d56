package com.quamevan.player.common;

import android.support.annotation.DimenRes;

/**
 * Dimension resources of the app in pixels.
 */
public class DimensUtil {

    public static float getDimen(@DimenRes int resId) {
        return UtilBase.getAppContext().getResources().getDimension(resId);
    }

    /**
     * A dimension resource written in dp, converted to pixels for this screen (as getDimen).
     */
    public static float getDimenDp2Pixel(@DimenRes int resId) {
        return getDimen(resId);
    }
}
