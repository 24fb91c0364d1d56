package com.quamevan.player.download.control;

import android.text.TextUtils;

import com.quamevan.player.common.download.DownloadTaskHttp;

import java.util.ArrayList;
import java.util.List;

/**
 * The running plain HTTP downloads, found by the URL they were requested with.
 */
public class DownloadHttpTaskManager {
    private final List<DownloadTaskHttp> mTasks = new ArrayList<>();

    /**
     * Index of the task, or -1.
     */
    public synchronized int findTask(String initUrl) {
        for (int i = 0; i < mTasks.size(); i++) {
            if (TextUtils.equals(mTasks.get(i).getInitUrl(), initUrl)) {
                return i;
            }
        }
        return -1;
    }

    public synchronized void addTask(DownloadTaskHttp task) {
        mTasks.add(task);
    }

    /**
     * Ends the task's transfer, leaving it in state (a DownloadTaskState code).
     */
    public synchronized void stopTask(String initUrl, int state) {
        int index = findTask(initUrl);
        if (index >= 0) {
            mTasks.get(index).stopTask(state);
        }
    }

    /**
     * True once the task no longer downloads, and for a task not held.
     */
    public synchronized boolean isFinished(String initUrl) {
        int index = findTask(initUrl);
        return index < 0 || mTasks.get(index).isFinished();
    }

    public synchronized void removeTask(String initUrl) {
        int index = findTask(initUrl);
        if (index >= 0) {
            mTasks.remove(index);
        }
    }
}
