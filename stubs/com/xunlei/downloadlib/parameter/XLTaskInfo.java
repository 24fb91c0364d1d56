/*
 * Stand-in for the Xunlei engine's parameter class of the same name (the engine is a native
 * library that can't be had): a task's progress as XLDownloadManager.getTaskInfo reports it.
 * Status 0 idle, 1 running, 2 success, 3 failed, 4 stopped; sizes in bytes, speed in bytes/s.
 */
package com.xunlei.downloadlib.parameter;

public class XLTaskInfo {
    public int mTaskStatus;
    public long mDownloadSize;
    public long mDownloadSpeed;
    public long mFileSize;
    public int mErrorCode;
}
