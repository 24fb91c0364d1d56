package com.quamevan.player.common.download;

/**
 * A film download request (event 1014) and its answer when the task already exists (1017).
 * mTaskMode: 0 download, 1 play while downloading, 2 group download.
 */
public class DownloadTaskBase {
    public String mSource;
    public String mDownloadUrl;
    public String mInitUrl;
    public String mFilm_id;
    public String mFilm_stage_name;
    public String mImgPath;
    public String mName;
    public Long mFilm_stage_auto_id;
    // A primitive, so the player's 1017 check compares film ids by value.
    public long mFilm_auto_id;
    public TaskStatus mStatus;
    public int mTaskMode;
}
