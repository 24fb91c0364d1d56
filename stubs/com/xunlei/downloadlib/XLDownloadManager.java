/*
 * Stand-in for the Xunlei download engine (com.xunlei.downloadlib.XLDownloadManager, a native
 * P2P library that can't be had), with only the members this app calls, written from those
 * callers. It has no P2P: every started task downloads its URL over plain HTTP(S) with
 * HttpURLConnection into the task's file on its own thread, and getTaskInfo reports size,
 * progress, speed and status. thunder:// links are decoded to the URL they carry.
 * Result codes: 9000 ok, 9107 no such task, 9112 bad parameter (no directory or file name),
 * 9113 URL not http/https, 9301 network error, 9302 file error; an HTTP status of 400 or more
 * becomes the failed task's error code. Task status: 0 idle, 1 running, 2 success, 3 failed,
 * 4 stopped.
 */
package com.xunlei.downloadlib;

import android.util.Base64;

import com.xunlei.downloadlib.parameter.GetDownloadLibVersion;
import com.xunlei.downloadlib.parameter.GetTaskId;
import com.xunlei.downloadlib.parameter.P2spTaskParam;
import com.xunlei.downloadlib.parameter.UrlQuickInfo;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class XLDownloadManager {
    private final AtomicLong mNextId = new AtomicLong(1);
    private final Map<Long, Task> mTasks = new ConcurrentHashMap<>();

    public int getDownloadLibVersion(GetDownloadLibVersion version) {
        version.mVersion = "http-standin-1.0";
        return 9000;
    }

    /**
     * A thunder:// link is base64 of "AA" + URL + "ZZ"; anything else gives null.
     */
    public String parserThunderUrl(String url) {
        if (url == null || !url.regionMatches(true, 0, "thunder://", 0, 10)) {
            return null;
        }
        try {
            String s = new String(Base64.decode(url.substring(10), Base64.DEFAULT), "UTF-8");
            if (s.startsWith("AA") && s.endsWith("ZZ")) {
                return s.substring(2, s.length() - 2);
            }
        } catch (Exception e) {
            // not a valid link
        }
        return null;
    }

    public int createP2spTask(P2spTaskParam param, GetTaskId taskId) {
        String url = param.mUrl;
        if (url == null || !url.matches("(?i)https?://.+")) {
            return 9113;
        }
        String name = param.mFileName;
        if ((name == null || name.isEmpty()) && param.mCreateMode == 0) {
            name = new File(url.replaceAll("[?#].*", "")).getName();
        }
        if (param.mFilePath == null || param.mFilePath.isEmpty() || name == null || name.isEmpty()) {
            return 9112;
        }
        long id = mNextId.getAndIncrement();
        mTasks.put(id, new Task(url, new File(param.mFilePath, name)));
        taskId.setTaskId(id);
        return 9000;
    }

    /**
     * The origin only tags the task for the engine's statistics, which the stand-in does not keep.
     */
    public int setDownloadTaskOrigin(long taskId, String origin) {
        return mTasks.containsKey(taskId) ? 9000 : 9107;
    }

    public int setOriginUserAgent(long taskId, String userAgent) {
        Task task = mTasks.get(taskId);
        if (task == null) {
            return 9107;
        }
        task.mUserAgent = userAgent;
        return 9000;
    }

    public int startTask(long taskId) {
        Task task = mTasks.get(taskId);
        if (task == null) {
            return 9107;
        }
        // A task runs once: starting a running, ended or stopped task changes nothing.
        synchronized (task) {
            if (task.mStatus == 0) {
                task.mStatus = 1;
                task.mQuickState = 1;
                new Thread(task, "xl-task-" + taskId).start();
            }
        }
        return 9000;
    }

    public int getUrlQuickInfo(long taskId, UrlQuickInfo info) {
        Task task = mTasks.get(taskId);
        if (task == null) {
            return 9107;
        }
        info.mState = task.mQuickState;
        return 9000;
    }

    public int stopTaskWithReason(long taskId, int reason) {
        Task task = mTasks.get(taskId);
        if (task == null) {
            return 9107;
        }
        task.stop();
        return 9000;
    }

    public int releaseTask(long taskId) {
        Task task = mTasks.remove(taskId);
        if (task == null) {
            return 9107;
        }
        task.stop();
        return 9000;
    }

    public int getTaskInfo(long taskId, int flag, XLTaskInfo info) {
        Task task = mTasks.get(taskId);
        if (task == null) {
            return 9107;
        }
        synchronized (task) {
            info.mTaskStatus = task.mStatus;
            info.mDownloadSize = task.mSize;
            info.mDownloadSpeed = task.mStatus == 1 ? task.mSpeed : 0;
            info.mFileSize = task.mFileSize;
            info.mErrorCode = task.mErrorCode;
        }
        return 9000;
    }

    private static class Task implements Runnable {
        final String mUrl;
        final File mFile;
        volatile String mUserAgent;
        volatile boolean mStop;
        volatile int mQuickState;
        int mStatus;
        long mSize, mFileSize, mSpeed;
        int mErrorCode;

        Task(String url, File file) {
            mUrl = url;
            mFile = file;
        }

        synchronized void stop() {
            mStop = true;
            if (mStatus == 0 || mStatus == 1) {
                mStatus = 4;
            }
            if (mQuickState == 1) {
                mQuickState = 3;
            }
        }

        synchronized void end(int status, int errorCode) {
            if (mStatus == 1) {
                mStatus = status;
                mErrorCode = errorCode;
            }
            if (mQuickState == 1) {
                mQuickState = status == 2 ? 2 : 3;
            }
        }

        @Override
        public void run() {
            int error = 9301;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(mUrl).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (mUserAgent != null) {
                    conn.setRequestProperty("User-Agent", mUserAgent);
                }
                int code = conn.getResponseCode();
                if (code >= 400) {
                    end(3, code);
                    return;
                }
                long length = -1;
                try {
                    length = Long.parseLong(conn.getHeaderField("Content-Length"));
                } catch (Exception e) {
                    // unknown length
                }
                synchronized (this) {
                    mFileSize = Math.max(length, 0);
                    mQuickState = 2;
                }
                error = 9302;
                File dir = mFile.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(mFile)) {
                    error = 9301;
                    byte[] buf = new byte[64 * 1024];
                    long mark = System.currentTimeMillis();
                    long markSize = 0;
                    int n;
                    while (!mStop && (n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        long now = System.currentTimeMillis();
                        synchronized (this) {
                            mSize += n;
                            // bytes/s over the current window, restarted every second
                            if (now - mark >= 200) {
                                mSpeed = (mSize - markSize) * 1000 / (now - mark);
                            }
                            if (now - mark >= 1000) {
                                mark = now;
                                markSize = mSize;
                            }
                        }
                    }
                }
                synchronized (this) {
                    if (length < 0) {
                        mFileSize = mSize;
                    }
                    end(mSize >= mFileSize ? 2 : 3, mSize >= mFileSize ? 0 : 9301);
                }
            } catch (IOException e) {
                end(3, error);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
