package com.quamevan.player.common.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Where downloads and the play cache live. A "disk path" is a storage volume's root; its "full
 * path" is the app's folder on it. The chosen pair is kept in preferences with the first-run flag
 * and the network settings of downloading.
 */
public class CacheSettingUtil {
    private static final String PREFS = "cache_setting";
    private static final String KEY_FIRST_RUN = "first_run";
    private static final String KEY_FULL_PATH = "storage_full_path";
    private static final String KEY_DISK_PATH = "storage_disk_path";
    private static final String KEY_ALLOW_NON_WIFI = "allow_non_wifi";
    private static final String KEY_NO_PIC_WITHOUT_WIFI = "no_pic_without_wifi";
    private static final String APP_DIR = "TvPlayer";
    /**
     * Free space a cache path needs (200 MiB).
     */
    private static final long MIN_FREE = 209715200L;

    /**
     * The stored cache location; empty strings when none was chosen.
     */
    public static class StoragePath {
        public String mFullPath;
        public String mDiskPath;
    }

    private final Context mContext;

    public CacheSettingUtil(Context context) {
        mContext = context;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Roots of the mounted storage volumes: the primary external storage and the volumes that
     * hold one of the app's external files folders.
     */
    public List<String> getListPath() {
        Set<String> paths = new LinkedHashSet<>();
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        for (File dir : ContextCompat.getExternalFilesDirs(mContext, null)) {
            String path = dir == null ? "" : dir.getAbsolutePath();
            int end = path.indexOf("/Android/data/");
            if (end > 0) {
                paths.add(path.substring(0, end));
            }
        }
        List<String> list = new ArrayList<>();
        for (String path : paths) {
            if (new File(path).isDirectory()) {
                list.add(path);
            }
        }
        return list;
    }

    /**
     * The primary external storage.
     */
    public void setDefaultPathForCache(Context context) {
        String disk = Environment.getExternalStorageDirectory().getAbsolutePath();
        setPathForCache(context, convertDisk2FullPath(disk), disk);
    }

    public void setPathForCache(Context context, String fullPath, String diskPath) {
        prefs(context).edit().putString(KEY_FULL_PATH, fullPath).putString(KEY_DISK_PATH, diskPath).apply();
    }

    public static String getStoragePathInSP(Context context) {
        return prefs(context).getString(KEY_FULL_PATH, "");
    }

    public static StoragePath getStoragePathInSP2(Context context) {
        StoragePath path = new StoragePath();
        path.mFullPath = getStoragePathInSP(context);
        path.mDiskPath = prefs(context).getString(KEY_DISK_PATH, "");
        return path;
    }

    public static String convertDisk2FullPath(String diskPath) {
        return new File(diskPath, APP_DIR).getAbsolutePath();
    }

    public static boolean isFirstRun(Context context) {
        return prefs(context).getBoolean(KEY_FIRST_RUN, true);
    }

    public static void setFirstRun(Context context, boolean firstRun) {
        prefs(context).edit().putBoolean(KEY_FIRST_RUN, firstRun).apply();
    }

    /**
     * Whether the stored volume is among the mounted ones.
     */
    public static boolean isExistDefaultPath(Context context, List<String> listPath) {
        return listPath.contains(getStoragePathInSP2(context).mDiskPath);
    }

    public static boolean isEnoughRoomDefaultPath(Context context) {
        String disk = getStoragePathInSP2(context).mDiskPath;
        return !disk.isEmpty() && DownloadSpaceChecker.getFreeExternalSize(disk) >= MIN_FREE;
    }

    /**
     * The volume with the most free space, "" for an empty list.
     */
    public static String calcMaxPath(List<String> listPath) {
        String max = "";
        long maxFree = -1;
        for (String path : listPath) {
            long free = DownloadSpaceChecker.getFreeExternalSize(path);
            if (free > maxFree) {
                maxFree = free;
                max = path;
            }
        }
        return max;
    }

    public static boolean getAllowNonWifiInSP(Context context) {
        return prefs(context).getBoolean(KEY_ALLOW_NON_WIFI, false);
    }

    public static boolean getIsNotGetPicNotInWiFi(Context context) {
        return prefs(context).getBoolean(KEY_NO_PIC_WITHOUT_WIFI, false);
    }

    /**
     * The Environment storage state of the path's volume, e.g. "mounted".
     */
    public static String detectSDCardAvailability(Context context, String path) {
        return EnvironmentCompat.getStorageState(new File(path));
    }

    /**
     * Deletes the folder and all it holds; true when nothing of it is left.
     */
    public static boolean removeTargetPathCache(String path) {
        File file = new File(path);
        delete(file);
        return !file.exists();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Bytes of all files below the path.
     */
    public static long getFolderSize(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child.getPath());
        }
        return size;
    }
}
