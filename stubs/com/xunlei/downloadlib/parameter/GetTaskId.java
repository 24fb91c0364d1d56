/*
 * Stand-in for the Xunlei engine's parameter class of the same name (the engine is a native
 * library that can't be had): receives the id of a task that XLDownloadManager created.
 */
package com.xunlei.downloadlib.parameter;

public class GetTaskId {
    private long mTaskId;

    public long getTaskId() {
        return mTaskId;
    }

    public void setTaskId(long taskId) {
        mTaskId = taskId;
    }
}
