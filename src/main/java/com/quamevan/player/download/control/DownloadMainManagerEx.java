package com.quamevan.player.download.control;

import android.content.Context;

import com.quamevan.player.common.download.DownloadManagerBase.TaskCook;
import com.quamevan.player.common.download.DownloadManagerXL.DownloadRawTask;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.download.ClearCacheUtil;
import com.quamevan.player.download.DownloadService;
import com.quamevan.player.download.DownloadWaitManager;
import com.quamevan.player.paly.download_base.DownloadDBManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * The download service's manager. It turns create requests (1014) into raw tasks for its wait
 * queue, answers a request for a task that already exists (1017, or 1034 when a running P2P task
 * is taken over for playing), follows the play task from its feedback (1011/1034), and stops tasks
 * on request (1041) or when playback stops (1058). Play tasks (mode 1) run on the P2P engine into
 * the play cache; other tasks go to the download path, over plain HTTP when the URL is http(s).
 */
public class DownloadMainManagerEx {
    private final Context mContext;
    private final DownloadWaitManager mWaitMgr;

    public DownloadMainManagerEx(Context context, String downloadPath, String version) {
        mContext = context;
        mWaitMgr = new DownloadWaitManager(context, downloadPath, version);
        mWaitMgr.Init();
    }

    /**
     * Stops taking queued tasks.
     */
    public void destory() {
        mWaitMgr.unInit();
    }

    public void onEvent(DownloadTaskEvent event) {
        switch (event.mMsgType) {
            case 1014:
                addTask((DownloadTaskBase) event.mMsgData);
                break;
            case 1011:
            case 1034:
                TaskCookFeedback fb = (TaskCookFeedback) event.mMsgData;
                if (fb.mTaskMode == 1 && fb.nErrorCode == 9000) {
                    mWaitMgr.setPlayTaskId(fb.nTaskId);
                    if (event.mMsgType == 1011) {
                        DownloadDBManager.addPlayCache(mContext, fb.mInitUrl, new File(fb.mSavePath, fb.mFileName).getPath());
                    }
                }
                break;
            case 1041:
                Long taskId = (Long) event.mMsgData;
                if (taskId != null && mWaitMgr.findTaskCook(taskId) != null) {
                    mWaitMgr.addTaskRawControl(taskId, 1);
                }
                break;
            case 1058:
                mWaitMgr.releasePlayTaskId();
                break;
            default:
                break;
        }
    }

    private void addTask(DownloadTaskBase base) {
        TaskCook cook = mWaitMgr.findTaskCook(base.mInitUrl);
        if (cook != null && cook.mUsedP2P && base.mTaskMode == 1) {
            TaskCookFeedback fb = mWaitMgr.updateTaskMode(base.mInitUrl, 1);
            if (fb != null) {
                fb.mTaskMode = 1;
                EventBus.getDefault().post(new DownloadTaskEvent(1034, fb));
                return;
            }
        }
        if (cook != null || mWaitMgr.findSameRawTask(base.mInitUrl) != null) {
            EventBus.getDefault().post(new DownloadTaskEvent(1017, base));
            return;
        }
        DownloadRawTask raw = new DownloadRawTask();
        raw.mTaskMode = base.mTaskMode;
        raw.mInitUrl = base.mInitUrl;
        raw.mStrUrl = base.mDownloadUrl;
        raw.mUsedP2P = base.mTaskMode == 1 || !String.valueOf(base.mDownloadUrl).matches("(?i)https?://.+");
        // The location chosen now: the service starts before the app checks the stored one.
        String path = DownloadService.getDownloadCachePath(mContext);
        raw.mSavePath = base.mTaskMode == 1 ? ClearCacheUtil.getCacheDir(path) : path;
        mWaitMgr.addWaitTask(raw);
    }
}
