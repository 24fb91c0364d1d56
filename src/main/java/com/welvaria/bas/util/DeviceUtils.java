package com.welvaria.bas.util;

/**
 * Facts about the device that requests and pings carry.
 */
public class DeviceUtils {
    /** The system's HTTP user agent (null if the system has none). */
    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }
}
