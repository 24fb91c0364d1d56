package com.quamevan.player.common.download;

/**
 * Result of creating a task, posted in event 1011 (and 1034 when an existing task is reused):
 * nErrorCode 9000 means created. mSavePath/mFileName give the local file and mPlayUrl the path
 * a player can open while the file downloads.
 */
public class TaskCookFeedback {
    public long nTaskId;
    public int nErrorCode;
    public String strUrl;
    public String mSavePath;
    public String mFileName;
    public long mAutoId;
    public int mTaskMode;
    public String mInitUrl;
    public String mPlayUrl;
}
