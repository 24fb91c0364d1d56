package com.quamevan.player.common.download;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Root of the download managers: their context, save path and the list of running tasks
 * (TaskCook), guarded by lockTask.
 */
public class DownloadManagerBase {

    /**
     * One running task: its engine id, mode (0 download, 1 play, 2 group), whether the P2P engine
     * or plain HTTP runs it, the URL it was requested for, and the creation feedback.
     */
    public static class TaskCook {
        public long mTaskId;
        public int mTaskMode;
        public boolean mUsedP2P;
        public String mInitUrl;
        public long mAutoId;
        public long mSubGroupId;
        public TaskCookFeedback feedback;
    }

    protected List<TaskCook> mTaskIdList = new ArrayList<>();
    protected Lock lockTask = new ReentrantLock();
    private final Context mContext;
    private final String mSavePath;

    /**
     * The version names the caller to the engine; the managers here do not need it.
     */
    public DownloadManagerBase(Context context, String savePath, String version) {
        mContext = context;
        mSavePath = savePath;
    }

    public Context getContext() {
        return mContext;
    }

    public String getSavePath() {
        return mSavePath;
    }

    public int getTaskCount() {
        lockTask.lock();
        try {
            return mTaskIdList.size();
        } finally {
            lockTask.unlock();
        }
    }

    /**
     * Null when the index is outside the list.
     */
    public TaskCook getTaskId(int index) {
        lockTask.lock();
        try {
            return index >= 0 && index < mTaskIdList.size() ? mTaskIdList.get(index) : null;
        } finally {
            lockTask.unlock();
        }
    }

    /**
     * Index of the task requested for initUrl, or -1.
     */
    public int isExistTask(String initUrl) {
        lockTask.lock();
        try {
            for (int i = 0; i < mTaskIdList.size(); i++) {
                if (mTaskIdList.get(i).mInitUrl != null && mTaskIdList.get(i).mInitUrl.equals(initUrl)) {
                    return i;
                }
            }
            return -1;
        } finally {
            lockTask.unlock();
        }
    }

    public TaskCook findTaskCook(String initUrl) {
        lockTask.lock();
        try {
            int index = isExistTask(initUrl);
            return index >= 0 ? mTaskIdList.get(index) : null;
        } finally {
            lockTask.unlock();
        }
    }

    public TaskCook findTaskCook(long taskId) {
        lockTask.lock();
        try {
            for (TaskCook cook : mTaskIdList) {
                if (cook.mTaskId == taskId) {
                    return cook;
                }
            }
            return null;
        } finally {
            lockTask.unlock();
        }
    }

    /**
     * Local file name for a download: the last segment of the URL's path, prefixed with a hash of
     * the requested URL so that equal names from different sources do not collide.
     */
    protected static String localFileName(String initUrl, String url) {
        String name = new File(url.replaceAll("[?#].*", "")).getName().replaceAll("[^\\w.-]", "_");
        return Integer.toHexString(String.valueOf(initUrl).hashCode()) + "_" + (name.isEmpty() ? "download" : name);
    }

    /**
     * Fills what a successful creation tells: the task id, its file and a fresh auto id.
     */
    protected static void fillFeedback(TaskCookFeedback fb, long taskId, File file) {
        fb.nTaskId = taskId;
        fb.mSavePath = file.getParent();
        fb.mFileName = file.getName();
        fb.mPlayUrl = file.getAbsolutePath();
        fb.mAutoId = System.currentTimeMillis();
    }
}
