package com.quamevan.player.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * File path and file content helpers.
 */
public class FileUtils {

    public static void makeDirs(String path) {
        if (path != null) {
            new File(path).mkdirs();
        }
    }

    /**
     * The directory part of a file path ("/a/b/c.db" gives "/a/b"); "" when there is none.
     */
    public static String getParentPath2(String path) {
        int i = path == null ? -1 : path.lastIndexOf('/');
        return i <= 0 ? (i == 0 ? "/" : "") : path.substring(0, i);
    }

    /**
     * The file name part of a path ("/a/b/c.db" gives "c.db").
     */
    public static String getFileName2(String path) {
        return path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Replaces the file's content with the text (UTF-8), creating its directory as needed.
     */
    public static void writeStringTo(String path, String text) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
