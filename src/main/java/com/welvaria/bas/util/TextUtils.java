package com.welvaria.bas.util;

/**
 * Text helpers of the SDK.
 */
public class TextUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
