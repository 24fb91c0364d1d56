package com.quamevan.player.download;

import android.content.Context;

import com.quamevan.player.common.R;

/**
 * Texts for download error codes.
 */
public class DownloadMainManager {

    /**
     * The message for an engine or HTTP error code, null for a code it does not know.
     */
    public static String getTaskError(Context context, int errCode) {
        switch (errCode) {
            case 9103:
                return context.getString(R.string.download_err_task_exists);
            case 9107:
                return context.getString(R.string.download_err_no_task);
            case 9112:
                return context.getString(R.string.download_err_bad_param);
            case 9113:
                return context.getString(R.string.download_err_bad_url);
            case 9301:
                return context.getString(R.string.download_err_network);
            case 9302:
                return context.getString(R.string.download_err_file);
            default:
                return errCode >= 400 && errCode < 600 ? context.getString(R.string.download_err_http, errCode) : null;
        }
    }
}
