package com.quamevan.player.common;

/**
 * Number-to-text conversions for display.
 */
public class StringEncodeFunction {

    /**
     * A byte count (e.g. a speed per second) as text with its unit, like 1.5MB.
     */
    public static String byte2String(long bytes) {
        return TextUtil.formatSize(bytes);
    }
}
