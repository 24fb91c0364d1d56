package com.quamevan.player.common;

/**
 * Process-wide diagnostic state. savePath collects, in debug builds, a report of the storage
 * paths the download tasks were created on.
 */
public class States {
    public static String savePath = "";
}
