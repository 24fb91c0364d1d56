package com.welvaria.bas.util;

import android.content.Context;

import java.io.File;

/**
 * The SDK's folders: ad media are cached in the app's cache folder under bas/media.
 */
public class FileUtil {
    public static void createBBFileDirs(Context context) {
        new File(getMediaDir(context)).mkdirs();
    }

    public static String getMediaDir(Context context) {
        return new File(context.getCacheDir(), "bas/media").getAbsolutePath();
    }
}
