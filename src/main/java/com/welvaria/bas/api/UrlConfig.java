package com.welvaria.bas.api;

/**
 * Where the ad server is.
 */
public class UrlConfig {
    private static final String BASE_URL = "http://bas.videoapp.example/";

    /** The server's base URL, ending in "/". */
    public static String getBASE_URL() {
        return BASE_URL;
    }
}
