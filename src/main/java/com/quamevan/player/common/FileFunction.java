package com.quamevan.player.common;

import java.io.File;

/**
 * File system checks.
 */
public class FileFunction {

    /**
     * True when the path names an existing directory.
     */
    public static boolean dirIsExists(String path) {
        return path != null && new File(path).isDirectory();
    }
}
