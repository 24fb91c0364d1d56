package com.quamevan.player.common.download;

import java.util.HashSet;
import java.util.Set;

/**
 * The initial URLs for which the space notice (event 1403) has been posted; a URL leaves the set
 * when its task is removed, so its next task posts the notice again.
 */
public class DownloadSpaceNotifyManager {
    private final Set<String> mUrls = new HashSet<>();

    public synchronized boolean isExist(String url) {
        return mUrls.contains(url);
    }

    public synchronized void addNotify(String url) {
        mUrls.add(url);
    }

    public synchronized void removeNotify(String url) {
        mUrls.remove(url);
    }
}
