package com.quamevan.player.common.download;

import android.content.Context;

import com.xunlei.downloadlib.XLDownloadManager;
import com.xunlei.downloadlib.parameter.GetTaskId;
import com.xunlei.downloadlib.parameter.P2spTaskParam;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks on the Xunlei engine (xlDownloadManager): creates and starts them, keeps them in the
 * task list, and queues stop requests (TaskRawControl) for the subclasses' checking loops.
 * Engine codes: 9000 ok, 9103 task exists; task status 0 idle, 1 running, 2 success, 3 failed,
 * 4 stopped.
 */
public class DownloadManagerXL extends DownloadManagerBase {

    /**
     * A request to download mStrUrl (the URL the film was requested with is mInitUrl) into the
     * directory mSavePath, on the P2P engine or over plain HTTP. mTaskMode: 0 download, 1 play
     * (bypasses the task limit), 2 group download.
     */
    public static class DownloadRawTask {
        public int mTaskMode;
        public boolean mUsedP2P;
        public String mInitUrl;
        public String mStrUrl;
        public String mSavePath;
    }

    /**
     * A pending stop for a task: mState 0 none, 1 stop, 2 stop and revisit the same list entry.
     */
    public static class TaskRawControl {
        public long mTaskId;
        public int mState;
    }

    protected XLDownloadManager xlDownloadManager;
    private final Queue<TaskRawControl> mRawControls = new LinkedList<>();
    private final AtomicInteger mSeqId = new AtomicInteger();

    public DownloadManagerXL(Context context, String savePath, String version) {
        super(context, savePath, version);
    }

    /**
     * Interrupts are ignored; the loops check their running flags instead.
     */
    public static void mySleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // keep looping
        }
    }

    public boolean initXunlei() {
        if (xlDownloadManager == null) {
            xlDownloadManager = new XLDownloadManager();
        }
        return true;
    }

    /**
     * Stops and releases every listed task and empties the list.
     */
    public void unInit() {
        lockTask.lock();
        try {
            for (TaskCook cook : mTaskIdList) {
                xlDownloadManager.stopTaskWithReason(cook.mTaskId, 193);
                xlDownloadManager.releaseTask(cook.mTaskId);
            }
            mTaskIdList.clear();
        } finally {
            lockTask.unlock();
        }
    }

    /**
     * Takes the oldest pending control, or null.
     */
    public TaskRawControl popTaskRawState() {
        synchronized (mRawControls) {
            return mRawControls.poll();
        }
    }

    public void addTaskRawControl(long taskId, int state) {
        TaskRawControl control = new TaskRawControl();
        control.mTaskId = taskId;
        control.mState = state;
        synchronized (mRawControls) {
            mRawControls.add(control);
        }
    }

    /**
     * A given sequence id is kept; -1 asks for the next one.
     */
    public int getSeqId(int seqId, String url) {
        return seqId >= 0 ? seqId : mSeqId.incrementAndGet();
    }

    /**
     * The error of a failed task, the engine's code when the task can't be read, else 0.
     */
    public int getTaskError(long taskId) {
        XLTaskInfo info = new XLTaskInfo();
        int ret = xlDownloadManager.getTaskInfo(taskId, 1, info);
        if (ret != 9000) {
            return ret;
        }
        return info.mTaskStatus == 3 ? info.mErrorCode : 0;
    }

    /**
     * Creates and starts an engine task that saves rawTask's URL (thunder links decoded) in its
     * directory, and lists it; fb tells the URL and mode always, the task and file on 9000.
     */
    public int CreateTask(DownloadRawTask rawTask, TaskCookFeedback fb) {
        fb.strUrl = rawTask.mStrUrl;
        fb.mInitUrl = rawTask.mInitUrl;
        fb.mTaskMode = rawTask.mTaskMode;
        String url = xlDownloadManager.parserThunderUrl(rawTask.mStrUrl);
        if (url == null || url.trim().isEmpty()) {
            url = rawTask.mStrUrl;
        }
        if (url == null) {
            return 9113;
        }
        File file = new File(rawTask.mSavePath, localFileName(rawTask.mInitUrl, url));
        GetTaskId taskId = new GetTaskId();
        int code = xlDownloadManager.createP2spTask(new P2spTaskParam(file.getName(), rawTask.mSavePath,
                url, "", "", "", "", 1, getSeqId(-1, url)), taskId);
        if (code == 9000) {
            code = xlDownloadManager.startTask(taskId.getTaskId());
            if (code != 9000) {
                xlDownloadManager.releaseTask(taskId.getTaskId());
            }
        }
        if (code == 9000) {
            fillFeedback(fb, taskId.getTaskId(), file);
            addTaskId(fb, rawTask);
        }
        return code;
    }

    public void addTaskId(TaskCookFeedback fb, DownloadRawTask rawTask) {
        addTaskId(fb, rawTask.mInitUrl, rawTask.mTaskMode, rawTask.mUsedP2P);
    }

    /**
     * For tasks created straight on the engine, which are P2P tasks.
     */
    public void addTaskId(TaskCookFeedback fb, String initUrl, int mode) {
        addTaskId(fb, initUrl, mode, true);
    }

    private void addTaskId(TaskCookFeedback fb, String initUrl, int mode, boolean usedP2P) {
        TaskCook cook = new TaskCook();
        cook.mTaskId = fb.nTaskId;
        cook.mAutoId = fb.mAutoId;
        cook.mInitUrl = initUrl;
        cook.mTaskMode = mode;
        cook.mUsedP2P = usedP2P;
        cook.feedback = fb;
        lockTask.lock();
        try {
            mTaskIdList.add(cook);
        } finally {
            lockTask.unlock();
        }
    }
}
