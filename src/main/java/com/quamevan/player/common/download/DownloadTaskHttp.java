package com.quamevan.player.common.download;

import android.content.Context;

import com.quamevan.player.common.download.DownloadManagerXL.DownloadRawTask;
import com.quamevan.player.download.DownloadTaskState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One plain HTTP download (no P2P engine) on its own thread. Its state uses DownloadTaskState:
 * downloading until the file is complete (done), the transfer fails (failed) or stopTask sets
 * another state. Task ids start at 2^32 so they never equal the engine's.
 */
public class DownloadTaskHttp extends DownloadManagerBase {
    private static final AtomicLong sNextId = new AtomicLong(1L << 32);
    private String mInitUrl;
    private volatile int mState = DownloadTaskState.TASK_STATUS_UNKNOW;
    private volatile boolean mStop;

    public DownloadTaskHttp(Context context, String savePath, String version) {
        super(context, savePath, version);
    }

    /**
     * Starts the download of the task's URL into its directory (this manager's save path when it
     * names none). 9000 when started, 9113 for a URL that is not http/https, 9302 when the
     * directory can't be made.
     */
    public int CreateTask(DownloadRawTask task, TaskCookFeedback fb) {
        fb.strUrl = task.mStrUrl;
        fb.mInitUrl = task.mInitUrl;
        fb.mTaskMode = task.mTaskMode;
        final String url = task.mStrUrl;
        if (url == null || !url.matches("(?i)https?://.+")) {
            return 9113;
        }
        String dir = task.mSavePath == null || task.mSavePath.isEmpty() ? getSavePath() : task.mSavePath;
        final File file = new File(dir, localFileName(task.mInitUrl, url));
        if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
            return 9302;
        }
        mInitUrl = task.mInitUrl;
        mState = DownloadTaskState.TASK_STATUS_DOWNLOADING;
        fillFeedback(fb, sNextId.getAndIncrement(), file);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, file);
            }
        }, "http-download").start();
        return 9000;
    }

    public String getInitUrl() {
        return mInitUrl;
    }

    public boolean isFinished() {
        return mState != DownloadTaskState.TASK_STATUS_DOWNLOADING;
    }

    /**
     * Ends the transfer and leaves the task in the given state.
     */
    public void stopTask(int state) {
        mStop = true;
        mState = state;
    }

    private void download(String url, File file) {
        HttpURLConnection conn = null;
        boolean complete = false;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() < 400) {
                long length = conn.getContentLength();
                long size = 0;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[64 * 1024];
                    int n;
                    while (!mStop && (n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        size += n;
                    }
                }
                complete = !mStop && (length < 0 || size >= length);
            }
        } catch (IOException e) {
            // failed below
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (!mStop) {
            mState = complete ? DownloadTaskState.TASK_STATUS_DONE : DownloadTaskState.TASK_STATUS_FAILED;
        }
    }
}
