package com.quamevan.player.common.download;

/**
 * One task's state as the checking loops post it in event 1006: status 0 idle, 1 running,
 * 2 success, 3 failed, 4 stopped; sizes in bytes, speed in bytes/s; mSavePath is the local file
 * once the task succeeded.
 */
public class TaskStatus {
    public int mTaskStatus;
    public long mDownloadSize;
    public long mDownloadSpeed;
    public long mFileSize;
    public long mTaskId;
    public long mAutoId;
    public long mSubGroupId;
    public int mTaskMode;
    public int mErrorCode;
    public String mSavePath;
}
