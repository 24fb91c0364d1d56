package com.quamevan.player.common.download;

import java.io.File;

/**
 * Free space of storage paths.
 */
public class DownloadSpaceChecker {
    /**
     * Bytes free for this app on the volume of the path; a path not yet created is measured at
     * its nearest existing parent, and no path at all gives 0.
     */
    public static long getFreeExternalSize(String path) {
        File file = path == null || path.isEmpty() ? null : new File(path).getAbsoluteFile();
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        return file == null ? 0 : file.getUsableSpace();
    }
}
