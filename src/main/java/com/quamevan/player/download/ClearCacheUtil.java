package com.quamevan.player.download;

import android.content.Context;

import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.paly.download_base.DownloadDBManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Finds the play-cache folders to clear. Files played while downloading go to the "cache" folder
 * of the cache location (getCacheDir); the folders are those of every mounted volume plus those
 * of the files recorded in the play cache, so a cache left on a former location is found too.
 */
public class ClearCacheUtil {
    private static final String CACHE_DIR = "cache";

    public static String getCacheDir(String fullPath) {
        return new File(fullPath, CACHE_DIR).getAbsolutePath();
    }

    /**
     * Looks on a worker thread and answers with DownloadTaskEvent 1302 carrying the List of
     * folders that hold files (empty when there is nothing to clear).
     */
    public static void requestCachePath() {
        final Context context = UtilBase.getAppContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Set<String> paths = new LinkedHashSet<>();
                for (String disk : new CacheSettingUtil(context).getListPath()) {
                    addIfFilled(paths, new File(getCacheDir(CacheSettingUtil.convertDisk2FullPath(disk))));
                }
                for (String file : DownloadDBManager.getPlayCacheFiles(context)) {
                    File dir = new File(file).getParentFile();
                    if (dir != null && CACHE_DIR.equals(dir.getName())) {
                        addIfFilled(paths, dir);
                    }
                }
                EventBus.getDefault().post(new DownloadTaskEvent(1302, new ArrayList<>(paths)));
            }
        }, "cache-path").start();
    }

    private static void addIfFilled(Set<String> paths, File dir) {
        String[] names = dir.list();
        if (names != null && names.length > 0) {
            paths.add(dir.getAbsolutePath());
        }
    }
}
