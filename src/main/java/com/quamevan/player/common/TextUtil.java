package com.quamevan.player.common;

import android.net.Uri;
import android.support.annotation.StringRes;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Text helpers: app strings, times, sizes and URL domains.
 */
public class TextUtil {

    public static String getString(@StringRes int resId) {
        return UtilBase.getAppContext().getString(resId);
    }

    public static String getString(@StringRes int resId, Object... formatArgs) {
        return UtilBase.getAppContext().getString(resId, formatArgs);
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * A point in time (ms since the epoch) in the given pattern, e.g. "HH:mm".
     */
    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * A play position or duration: "mm:ss", or "H:mm:ss" from one hour on.
     */
    public static String formatPlayTime(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * A byte count with its unit, e.g. 512B, 1.5KB, 20.0MB, 1.2GB.
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes / 1024.0;
        int i = 0;
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[i]);
    }

    public static String getCurrentYear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    /**
     * The scheme and host of a URL ("http://www.example.com" for
     * "http://www.example.com/a/b.html"); the text itself when it has no host.
     */
    public static String pickDomain(String url) {
        if (url == null) {
            return "";
        }
        Uri uri = Uri.parse(url);
        if (uri.getHost() == null) {
            return url;
        }
        return (uri.getScheme() == null ? "http" : uri.getScheme()) + "://" + uri.getAuthority();
    }
}
