/*
 * Result of parsing a site page (VideoUtil.parserWebPageDefault): a code (CODE_OK = 0 on
 * success), the play URL of each quality in page order, and the extras the page gives (a HashMap
 * with the "head" and "tail" positions in ms, when present).
 */
package com.quamevan.player.common.plugins;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class NewVideoInfo {
    public static final int CODE_OK = 0;
    /** The page could not be fetched. */
    public static final int CODE_NET_ERROR = 1;
    /** The page holds no video. */
    public static final int CODE_NO_VIDEO = 2;

    private final int code;
    private final LinkedHashMap<String, String> qualities = new LinkedHashMap<>();
    private final HashMap<String, Long> extra = new HashMap<>();

    public NewVideoInfo(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Quality label to play URL, in page order. */
    public LinkedHashMap<String, String> getQualities() {
        return qualities;
    }

    /** "head" and "tail" positions in ms, when the page gives them. */
    public HashMap<String, Long> getExtra() {
        return extra;
    }
}
