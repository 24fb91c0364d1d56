/*
 * Queues download requests and runs them as P2P tasks through DownloadManagerXL or as HTTP tasks
 * through DownloadHttpTaskManager, then watches them until they end. Callers enqueue
 * DownloadRawTask objects with addRawTask, and the creator thread started by RunCreateTaskInThread
 * drains them with popRawTask and posts each creation result on EventBus. The checking thread
 * visits one entry of the inherited task list per pass, applies any pending stop control, reads
 * the status, posts it, and releases and removes ended tasks. Both threads loop while
 * getRunningState() is true. lockRawTask guards the request queue, the inherited lockTask guards
 * the task list and play id, and mCookLoopDone lets stopCookPlayTask wait until the checking loop
 * is between entries.
 */
package com.quamevan.player.download;

import android.content.Context;
import android.widget.Toast;

import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.States;
import com.quamevan.player.common.UmengUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.DownloadManagerXL;
import com.quamevan.player.common.download.DownloadSpaceNotifyManager;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.DownloadTaskHttp;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.download.control.DownloadHttpTaskManager;
import com.xunlei.downloadlib.parameter.GetDownloadLibVersion;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

public class DownloadTaskManager extends DownloadManagerXL {
    /**
     * Loop condition for both worker threads; read and written only while synchronized on this.
     */
    private boolean mRunningState = false;
    /**
     * FIFO of requests waiting for the creator thread; every access in this class holds
     * lockRawTask.
     */
    private Queue<DownloadRawTask> mRawTaskList = new LinkedList<>();
    private Lock lockRawTask = new ReentrantLock();
    private DownloadSpaceNotifyManager mNotifyMgr = new DownloadSpaceNotifyManager();
    /**
     * Id of the task being played, 0 meaning none; getDownloadTaskCount leaves this task out of
     * the count that the limit applies to.
     */
    private long mCurPlayTaskId = 0;
    final private int MAX_DOWNLOAD_TASK_COUNT = 3;
    private boolean mNetworkAllowed = true;
    /**
     * True while the checking thread holds no task entry; written under lockCookLoop and polled by
     * isCookLoopDone.
     */
    private volatile boolean mCookLoopDone = true;
    private Lock lockCookLoop = new ReentrantLock();

    /**
     * Holds the HTTP tasks keyed by initial URL: CreateHttpTask adds them and the checking loop
     * removes them once finished.
     */
    private DownloadHttpTaskManager mHttpMgr = new DownloadHttpTaskManager();
    /**
     * Verbose loop tracing, which isPrintLog only honours in debug builds.
     */
    private boolean mPrintLog = false;
    private int mMaxDownloadTaskCount = MAX_DOWNLOAD_TASK_COUNT;

    public DownloadTaskManager(Context context, String strSavePath, String strVersion) {
        super(context, strSavePath, strVersion);
    }

    protected void finalize() throws Throwable {
        super.finalize();
    }

    public boolean isPrintLog() {
        if (UtilBase.isDebug())
            return mPrintLog;
        return false;
    }

    public int getMaxDownloadTaskCount() {
        return mMaxDownloadTaskCount;
    }

    /**
     * Allowed only when settings permit starting tasks and fewer non-play tasks run than the
     * limit; e.g. limit 3, four tasks, one of them playing gives 3, which is not below 3, so
     * false.
     */
    public boolean isAllowDownload() {
        if (isNetworkAllowed()) {
            return (getMaxDownloadTaskCount() > getDownloadTaskCount());
        }
        return false;
    }

    public boolean isNetworkAllowed() {
        // Reads DownloadSettings on every call, so a settings change applies at the next check.
        return DownloadSettings.isAllowStartTask(getContext());
    }

    public void setNetworkAllowed(boolean netAllowed) {
        synchronized (this) {
            mNetworkAllowed = netAllowed;
        }
    }

    /**
     * Written under lockTask so the id changes in step with the task-list operations that share
     * that lock.
     */
    public void setPlayTaskId(long playTaskid) {
        lockTask.lock();
        try {
            mCurPlayTaskId = playTaskid;
        } finally {
            lockTask.unlock();
        }
        return;
    }

    /**
     * Any failure while locking yields 0, which callers treat as no play task.
     */
    public long getPlayTaskId() {
        try {
            lockTask.lock();
            try {
                return mCurPlayTaskId;
            } finally {
                lockTask.unlock();
            }
        } catch (Throwable e) {
            return 0;
        }

    }

    /**
     * Stops the play task with reason 193, releases it in the library and clears the id, so a
     * second call does nothing.
     */
    public void releasePlayTaskId() {
        if (mCurPlayTaskId > 0) {
            LogUtil.d("DownloadTaskManager->releasePlayTaskId:mCurPlayTaskId=", mCurPlayTaskId);
            xlDownloadManager.stopTaskWithReason(mCurPlayTaskId, 193);
            xlDownloadManager.releaseTask(mCurPlayTaskId);
            mCurPlayTaskId = 0;
        }
    }

    /**
     * Records a state 1 control for the play task, waits 300 ms, then stops it with reason 0 and
     * releases it; library exceptions are only printed and the id is cleared either way.
     */
    public void releasePlayTaskId4TV() {
        if (mCurPlayTaskId > 0) {
            addTaskRawControl(mCurPlayTaskId, 1);

            try {
                Thread.sleep(300);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            try {
                LogUtil.d("DownloadTaskManager->releasePlayTaskId4TV:mCurPlayTaskId=", mCurPlayTaskId);
                xlDownloadManager.stopTaskWithReason(mCurPlayTaskId, 0);
                xlDownloadManager.releaseTask(mCurPlayTaskId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCurPlayTaskId = 0;
        }
    }

    /**
     * The checking loop uses this to keep a finished play task from being stopped and released.
     */
    public boolean isPlayTaskId(long taskId) {
        return (mCurPlayTaskId == taskId);
    }

    /**
     * Worker threads start only when initXunlei succeeds; on failure a toast is shown and false
     * returned, while debug builds log the library version either way.
     */
    public boolean Init() {
        boolean bok = initXunlei();
        if (!bok) {
            Toast.makeText(getContext(), "init p2p component failed", Toast.LENGTH_SHORT).show();
        } else {
            //start checking task status thread
            RunCheckingStatusThread();
            //start create task thread
            RunCreateTaskInThread();
        }

        // get lib version for develope help.
        if (UtilBase.isDebug()) {
            GetDownloadLibVersion version_worker = new GetDownloadLibVersion();
            xlDownloadManager.getDownloadLibVersion(version_worker);
            LogUtil.d("DownloadTaskManager->DownloadManagerXL: DownloadLibVersion version = ", version_worker.mVersion);
        }

        return bok;
    }

    public void unInit() {
        super.unInit();
    }

    /**
     * Polls up to 10 times, 50 ms apart, for a free slot; a play-mode request (mode 1) skips the
     * limit. When no slot opens the request is dropped with only a debug log, so the caller gets
     * no signal; e.g. with three non-play tasks running, a mode 0 request waits about 500 ms and
     * is discarded.
     */
    public void addRawTask(DownloadRawTask rawTask) {
        boolean bok = false;
        int maxCount = 10;
        while (maxCount > 0) {
            boolean startDownloadTaskState = isAllowDownload() || (rawTask.mTaskMode == 1);
            if (startDownloadTaskState) {
                try {
                    lockRawTask.lock();
                    bok = mRawTaskList.add(rawTask);
                } catch (Throwable e) {
                    // task is dropped, reported below
                } finally {
                    lockRawTask.unlock();
                }
                break;
            }
            maxCount--;
            mySleep(50);

            if (UtilBase.isDebug())
                LogUtil.d("DownloadTaskManager:addRawTask-> add task failed , try it again(",
                        maxCount, ") times , savepath=", rawTask.mSavePath);

        }
        if (!bok) {
            if (UtilBase.isDebug())
                LogUtil.d("DownloadTaskManager:addRawTask-> add task failed , savepath="
                        , rawTask.mSavePath,
                        " MaxCount=", getMaxDownloadTaskCount(), ",TaskCount=", getDownloadTaskCount());
        }
    }

    /**
     * Returns null both when the queue is empty and when anything throws; the creator thread
     * treats null as a cue to sleep 200 ms.
     */
    public DownloadRawTask popRawTask() {
        DownloadRawTask rawTask = null;
        lockRawTask.lock();
        try {
            if (!mRawTaskList.isEmpty()) {
                rawTask = mRawTaskList.poll();
            }
        } catch (Throwable e) {
            rawTask = null;
        } finally {
            lockRawTask.unlock();
        }

        return rawTask;
    }

    /**
     * Base count minus one when a play id is set; e.g. four tasks with play id 17 give 3.
     */
    public int getDownloadTaskCount() {
        int count = getTaskCount();
        int playCount = 0;

        long playTaskId = getPlayTaskId();
        if (playTaskId > 0) {
            playCount = 1;
        }

        return (count - playCount);
    }

    /**
     * Linear search under lockTask that removes the first entry with this id. For entries whose
     * mode is not 2 it also drops the space notification for the URL, so the next successful
     * creation for that URL posts event 1403 again.
     */
    public void removeTask(long taskid) {
        lockTask.lock();
        try {
            boolean bok = false;
            int i = 0;
            while (i < mTaskIdList.size()) {
                TaskCook taskCook = mTaskIdList.get(i);

                if (taskid == taskCook.mTaskId) {
                    if (taskCook.mTaskMode != 2) {
                        mNotifyMgr.removeNotify(mTaskIdList.get(i).mInitUrl);
                    }
                    mTaskIdList.remove(i);
                    bok = true;
                    break;
                }
                i++;
            }

            if (UtilBase.isDebug()) {
                if (!bok)
                    LogUtil.d("DownloadTaskManager:removeTask failed , id = ", taskid);
                else
                    LogUtil.d("DownloadTaskManager:removeTask successed , id = ", taskid);
            }

        } finally {
            lockTask.unlock();
        }
    }

    /**
     * Each call starts a new thread that handles one request per iteration, choosing P2P or HTTP
     * by mUsedP2P; both create methods post their own results, so return values are ignored.
     */
    public void RunCreateTaskInThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (getRunningState()) {
                    DownloadRawTask rawTask = popRawTask();
                    if (rawTask != null) {
                        TaskCookFeedback feedback = new TaskCookFeedback();
                        if (rawTask.mUsedP2P) {
                            CreateTask(rawTask, feedback);
                        } else {
                            CreateHttpTask(rawTask, feedback);
                        }
                    } else {
                        DownloadManagerXL.mySleep(200);
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * A URL already held by mHttpMgr returns 9103 at once with no event. On 9000 the first task
     * for a URL posts event 1403, and the task is recorded in the base list and in mHttpMgr; any
     * other code is reported through UmengUtils. Every non-duplicate attempt stores its code in fb
     * and posts fb as event 1011.
     */
    public int CreateHttpTask(DownloadRawTask task, TaskCookFeedback fb) {
        int findTaskIndex = mHttpMgr.findTask(task.mInitUrl);
        if (findTaskIndex >= 0) {
            return 9103;
        }
        DownloadTaskHttp httptask = new DownloadTaskHttp(getContext(), getSavePath(), "1.0");
        int nIndexCode = httptask.CreateTask(task, fb);
        if (nIndexCode == 9000) {
            if (!mNotifyMgr.isExist(task.mInitUrl)) {
                DownloadTaskEvent downloadTaskEvent = new DownloadTaskEvent(1403, null);
                EventBus.getDefault().post(downloadTaskEvent);
                mNotifyMgr.addNotify(task.mInitUrl);
            }
            // The entry goes into the base list because the checking loop walks that list and
            // finds the HTTP task in mHttpMgr by the entry's initial URL.
            addTaskId(fb, task);
            mHttpMgr.addTask(httptask);
        } else {
            UmengUtils.reportBTError(getContext(), String.valueOf(nIndexCode));
        }

        fb.nErrorCode = nIndexCode;

        DownloadTaskEvent downloadTaskEvent = new DownloadTaskEvent(1011, fb);
        EventBus.getDefault().post(downloadTaskEvent);

        return nIndexCode;
    }

    /**
     * A URL already known to isExistTask returns 9103 early and posts no feedback; otherwise the
     * save directory is created and the base class makes the task. The do/while(false) body runs
     * exactly once.
     */
    public int CreateTask(DownloadRawTask rawtask, TaskCookFeedback fb) {
        int nResult = 0;
        String strTaskUrl = rawtask.mInitUrl;
        do {
            int findTaskIndex = isExistTask(strTaskUrl);
            if (findTaskIndex >= 0) {
                return 9103;
            }
            FileUtils.makeDirs(rawtask.mSavePath);

            // Debug only: appends to the global States.savePath a report of the chosen path and
            // every cache path with its detectSDCardAvailability result; it grows with each
            // created task.
            if (UtilBase.isDebug()) {
                List<String> pathList = new CacheSettingUtil(UtilBase.getAppContext()).getListPath();
                String result = "";
                for (String path : pathList) {
                    result += path + "     detectResult: " + CacheSettingUtil.detectSDCardAvailability(UtilBase.getAppContext(), path) + "          ";
                }
                States.savePath += "used:--> " + rawtask.mSavePath +
                        "     detectResult: " + CacheSettingUtil.detectSDCardAvailability(UtilBase.getAppContext(), rawtask.mSavePath) +
                        "\n" +
                        " all:--> " + result +
                        "\n" +
                        " sharep location:--> " + CacheSettingUtil.getStoragePathInSP2(UtilBase.getAppContext()).mFullPath +
                        "\n";
            }
            nResult = super.CreateTask(rawtask, fb);
            // Event 1403 is posted only for the first successful task per URL, since removeTask is
            // what clears the URL from mNotifyMgr.
            if (nResult == 9000) {
                if (!mNotifyMgr.isExist(rawtask.mInitUrl)) {
                    DownloadTaskEvent downloadTaskEvent = new DownloadTaskEvent(1403, null);
                    EventBus.getDefault().post(downloadTaskEvent);
                    mNotifyMgr.addNotify(rawtask.mInitUrl);
                }
                LogUtil.d("DownloadTaskManager->CreateTask: url=", rawtask.mStrUrl, " , localfile=", fb.mFileName);
            } else {
                UmengUtils.reportBTError(getContext(), String.valueOf(nResult));
            }

        } while (false);

        // Set for every non-duplicate attempt so listeners of event 1011 can tell success from
        // failure.
        fb.nErrorCode = nResult;

        DownloadTaskEvent downloadTaskEvent = new DownloadTaskEvent(1011, fb);
        EventBus.getDefault().post(downloadTaskEvent);//post task feedback info to main tread

        return nResult;
    }

    public void setRunningState(boolean state) {
        synchronized (this) {
            mRunningState = state;
        }
    }

    public boolean getRunningState() {
        synchronized (this) {
            return mRunningState;
        }
    }

    /**
     * Returns at once if the flag is already set, so at most one checking thread runs per true
     * period; the flag is set before the thread starts so its loop condition holds.
     */
    public void RunCheckingStatusThread() {
        if (getRunningState())
            return;

        setRunningState(true);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Round-robin cursor into the base task list; one entry per pass, wrapping to 0,
                // e.g. size 3 gives 0, 1, 2, 0.
                int i = 0;
                while (getRunningState()) {
                    if (isPrintLog()) {
                        LogUtil.d("DownloadTaskManager->RunCheckingStatusThread: start... ");
                    }
                    // Marked done while holding no entry, so stopCookPlayTask can proceed during
                    // empty-list waits.
                    setCookLoopDone(true);

                    long size = getTaskCount();
                    if (size <= 0) {
                        DownloadManagerXL.mySleep(500);
                        if (isPrintLog()) {
                            LogUtil.d("DownloadTaskManager->RunCheckingStatusThread: continue getTaskCount <= 0  ");
                        }
                        continue;
                    }
                    // Clamping covers both ends: the list may shrink between passes, and i can end
                    // a pass negative, e.g. i = 0 with a state 2 control and a failed task goes to
                    // -2, then -1 after i++, and is reset to 0 here.
                    if (i < 0)
                        i = 0;
                    if (i >= size)
                        i = 0;

                    TaskCook taskCook = getTaskId(i);
                    if (taskCook == null) {
                        if (isPrintLog()) {
                            LogUtil.d("DownloadTaskManager->RunCheckingStatusThread: continue taskCook == 0");
                        }
                        // This path skips the sleep and the i++, so the same index is retried
                        // straight away.
                        continue;
                    }
                    // Cleared before touching the entry so stopCookPlayTask, which waits on this
                    // flag, does not change the list mid-pass.
                    setCookLoopDone(false);

                    long taskid = taskCook.mTaskId;

                    // One pending control is taken per pass whatever entry is current, so
                    // taskCtrl.mTaskId may differ from taskid. States 1 and 2 both stop that id
                    // with reason 193 and set requestStop, which suppresses the second stop call
                    // below; state 2 also steps i back so this index is visited again.
                    TaskRawControl taskCtrl = popTaskRawState();
                    if (taskCook.mUsedP2P) {
                        boolean requestStop = false;
                        if (taskCtrl != null) {
                            if (taskCtrl.mState != 0) {
                                if (taskCtrl.mState == 1) {
                                    xlDownloadManager.stopTaskWithReason(taskCtrl.mTaskId, 193);

                                    DownloadManagerXL.mySleep(100);
                                    requestStop = true;
                                    LogUtil.d("DownloadTaskManager->RunCheckingStatusThread->topPlay:" +
                                            "request task stop , task id = " + taskCtrl.mTaskId);
                                } else if (taskCtrl.mState == 2) {
                                    xlDownloadManager.stopTaskWithReason(taskCtrl.mTaskId, 193);


                                    DownloadManagerXL.mySleep(100);
                                    i--;

                                    requestStop = true;
                                }
                            }
                        }

                        // While starting tasks is disallowed, every non-play task is stopped with
                        // reason 193 on each pass that visits it.
                        if (!isNetworkAllowed()) {
                            if (taskCook.mTaskMode != 1) {
                                /* network does not allow downloading: stop every task that is not being played */
                                xlDownloadManager.stopTaskWithReason(taskCook.mTaskId, 193);
                                LogUtil.d("DownloadTaskManager->RunCheckingStatusThread: use 4G , stopTaskWithReason , id= ", taskCook.mTaskId);
                            }
                        }


                        TaskStatus taskStatus = new TaskStatus();
                        // On a library error the helper sets taskStatus.mTaskStatus to 4 but
                        // returns 0, so such tasks go through the status 0 branch.
                        int taskstatus = CheckingAndPostTask(taskCook, taskStatus);//get task status
                        String localFile = "";
                        // Status 2 is logged as success. The play task is neither stopped nor
                        // released, so playback keeps it; the local path is built before
                        // removeTask because findTaskCook needs the entry. The i-- offsets the
                        // removal, e.g. [A, B, C] with B at i = 1 removed leaves i at 1 after i++,
                        // which is C.
                        if (taskstatus == 2) {
                            if (!isPlayTaskId(taskid)) {
                                xlDownloadManager.stopTaskWithReason(taskid, 0);
                                xlDownloadManager.releaseTask(taskid);
                            }

                            TaskCook checkTaskCook = findTaskCook(taskid);
                            if (checkTaskCook != null) {
                                localFile = new File(checkTaskCook.feedback.mSavePath,
                                        checkTaskCook.feedback.mFileName).getAbsolutePath();
                            }
                            removeTask(taskid);
                            i--;
                            LogUtil.d("DownloadTaskManager->RunCheckingStatusThread:" +
                                    "release task on TASK_SUCCESS, id = " + taskid);
                        } else if (taskstatus == 4) {
                            // Statuses 4, 3 and 0 are handled alike: stop with the library error
                            // code unless a control already stopped a task this pass, then
                            // release, remove and step i back.
                            if (!requestStop) {
                                xlDownloadManager.stopTaskWithReason(taskCook.mTaskId, taskStatus.mErrorCode);
                                LogUtil.d("DownloadTaskManager->RunCheckingStatusThread:" +
                                        "try stopTaskWithReason, task status is stopped, " +
                                        " err = ", taskStatus.mErrorCode);
                            }
                            xlDownloadManager.releaseTask(taskid);

                            removeTask(taskid);
                            i--;
                            LogUtil.d("DownloadTaskManager->DownloadTaskManager:" +
                                    "release task on TASK_STOPPED, id = " + taskid);
                        } else if (taskstatus == 3) {
                            if (!requestStop) {
                                xlDownloadManager.stopTaskWithReason(taskCook.mTaskId, taskStatus.mErrorCode);
                                LogUtil.d("DownloadTaskManager->RunCheckingStatusThread:" +
                                        "try stopTaskWithReason, task status is failed, " +
                                        " err = ", taskStatus.mErrorCode);
                            }

                            xlDownloadManager.releaseTask(taskid);

                            removeTask(taskid);
                            i--;
                            LogUtil.d("DownloadTaskManager->RunCheckingStatusThread:" +
                                    "release task on TASK_FAILED, id = " + taskid);
                        } else if (taskstatus == 0) {
                            if (!requestStop) {
                                xlDownloadManager.stopTaskWithReason(taskCook.mTaskId, taskStatus.mErrorCode);
                                LogUtil.d("DownloadTaskManager->RunCheckingStatusThread:" +
                                        "try stopTaskWithReason, task status is idle, " +
                                        " err = ", taskStatus.mErrorCode);
                            }

                            xlDownloadManager.releaseTask(taskid);

                            removeTask(taskid);
                            i--;
                            LogUtil.d("DownloadTaskManager->RunCheckingStatusThread:" +
                                    "release task on TASK_IDLE, id = " + taskid);
                        } else if (taskstatus == 1) {

                        } else {
                            if (isPrintLog()) {
                                LogUtil.d("DownloadTaskManager->RunCheckingStatusThread:stopPlay:task nStatus = " + taskstatus);
                            }
                        }

                        // localFile is non-empty only after status 2; every P2P pass posts event
                        // 1006, including failures.
                        taskStatus.mSavePath = localFile;
                        DownloadTaskEvent downloadTaskEvent = new DownloadTaskEvent(1006, taskStatus);
                        EventBus.getDefault().post(downloadTaskEvent);
                    } else {//mUsedP2P == false
                        // For HTTP entries both control states stop the control's own task, which
                        // may not be the current entry, on the engine or as an HTTP task by its
                        // kind, and do not move i; no status event is posted here.
                        TaskCook ctrlCook = taskCtrl == null ? null : findTaskCook(taskCtrl.mTaskId);
                        if (ctrlCook != null) {
                            if (taskCtrl.mState != 0) {
                                if (taskCtrl.mState == 1) {
                                    if (ctrlCook.mUsedP2P)
                                        xlDownloadManager.stopTaskWithReason(taskCtrl.mTaskId, 193);
                                    else
                                        mHttpMgr.stopTask(ctrlCook.mInitUrl, 2);
                                    DownloadManagerXL.mySleep(100);

                                } else if (taskCtrl.mState == 2) {
                                    if (ctrlCook.mUsedP2P)
                                        xlDownloadManager.stopTaskWithReason(taskCtrl.mTaskId, 193);
                                    else
                                        mHttpMgr.stopTask(ctrlCook.mInitUrl, 2);
                                    DownloadManagerXL.mySleep(100);

                                }
                            }
                        }

                        // A finished HTTP task leaves mHttpMgr and the base list together, with i
                        // stepped back as in the P2P branch.
                        if (mHttpMgr.isFinished(taskCook.mInitUrl)) {
                            mHttpMgr.removeTask(taskCook.mInitUrl);
                            removeTask(taskCook.mTaskId);

                            i--;
                        }
                    }
                    // Set before the sleep so stopCookPlayTask can run during the pause; with n
                    // tasks at 100 ms each, an entry is revisited about every n × 100 ms.
                    setCookLoopDone(true);

                    if (UtilBase.isTVPackage()) {
                        DownloadManagerXL.mySleep(300);
                    } else {
                        DownloadManagerXL.mySleep(100);
                    }
                    i++;

                    if (isPrintLog()) {
                        LogUtil.d("DownloadTaskManager->RunCheckingStatusThread: end...");
                    }
                }
                LogUtil.d("DownloadTaskManager->RunCheckingStatusThread stop.");
            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * Fills xsTaskStatus from getTaskInfo and returns the library status when the call gives 9000.
     * Otherwise it marks the status 4 with the call's code as error, copies whatever the info
     * object holds, and returns 0. It posts nothing; the checking loop posts the result.
     */
    public int CheckingAndPostTask(TaskCook xsTaskCook, TaskStatus xsTaskStatus) {
        int nResult = 0;

        XLTaskInfo tastInfo = new XLTaskInfo();
        if (isPrintLog()) {
            LogUtil.d("DownloadTaskManager->RunCheckingStatusThread: CheckingAndPostTask" +
                    " getTaskInfo start ...  ");
        }

        int ret = xlDownloadManager.getTaskInfo(xsTaskCook.mTaskId, 1, tastInfo);

        if (isPrintLog()) {
            LogUtil.d("DownloadTaskManager->RunCheckingStatusThread: CheckingAndPostTask" +
                    " getTaskInfo end ...  , speed = ", tastInfo.mDownloadSpeed);
        }

        if (ret == 9000) {
            int nTaskStatus = tastInfo.mTaskStatus;
            xsTaskStatus.mTaskStatus = nTaskStatus;
            xsTaskStatus.mDownloadSize = tastInfo.mDownloadSize;
            xsTaskStatus.mDownloadSpeed = tastInfo.mDownloadSpeed;
            xsTaskStatus.mFileSize = tastInfo.mFileSize;
            xsTaskStatus.mTaskId = xsTaskCook.mTaskId;
            xsTaskStatus.mAutoId = xsTaskCook.mAutoId;
            xsTaskStatus.mSubGroupId = xsTaskCook.mSubGroupId;
            xsTaskStatus.mTaskMode = xsTaskCook.mTaskMode;
            xsTaskStatus.mErrorCode = tastInfo.mErrorCode;

            nResult = nTaskStatus;

            // Debug logging only; none of this block changes the result.
            if (UtilBase.isDebug()) {
                if (nTaskStatus == 3
                        || nTaskStatus == 4
                        || nTaskStatus == 0) {
                    if (UtilBase.isDebug()) {
                        int errCode = tastInfo.mErrorCode;
                    }
                    LogUtil.d("DownloadTaskManager->CheckingAndPostTask:task is stopped , status=", nTaskStatus);
                }
                if (nTaskStatus == 2) {
                    LogUtil.d("DownloadTaskManager->任务下载完成(" + System.currentTimeMillis() + ")!");
                }
                long speed = tastInfo.mDownloadSpeed;
                if (speed < 0) {
                } else if (speed == 0) {
                } else {
                }
            }

        } else {    // get task info result is failed.
            xsTaskStatus.mTaskId = xsTaskCook.mTaskId;
            xsTaskStatus.mAutoId = xsTaskCook.mAutoId;
            xsTaskStatus.mTaskMode = xsTaskCook.mTaskMode;
            xsTaskStatus.mSubGroupId = xsTaskCook.mSubGroupId;
            xsTaskStatus.mTaskStatus = 4;
            xsTaskStatus.mErrorCode = ret;

            xsTaskStatus.mDownloadSize = tastInfo.mDownloadSize;
            xsTaskStatus.mDownloadSpeed = tastInfo.mDownloadSpeed;
            xsTaskStatus.mFileSize = tastInfo.mFileSize;

            LogUtil.d("DownloadTaskManager->CheckingAndPostTask:" +
                    "getTaskInfo is failed. err = ", ret);
        }

        return nResult;
    }

    /**
     * Releases the current play id, drops queued play-mode requests, then releases play-mode
     * entries of the task list.
     */
    public void stopAllPlayTask() {
        releasePlayTaskId();
        stopRawPlayTask();
        stopCookPlayTask();
    }

    /**
     * The TV path only releases the play id, leaving queued requests and list entries untouched.
     */
    public void stopAllPlayTask4TV() {
        //stop current playtaskId
        LogUtil.d("DownloadTaskManager->stopPlay:releasePlayTaskId start ");
        releasePlayTaskId4TV();
        LogUtil.d("DownloadTaskManager->stopPlay:releasePlayTaskId end ");

    }

    /**
     * Drains the queue under lockRawTask and re-adds non-play requests in their original order, so
     * only mode 1 requests are discarded.
     */
    protected void stopRawPlayTask() {
        lockRawTask.lock();
        LogUtil.d("DownloadTaskManager->stopRawPlayTask:mRawTaskList = ", mRawTaskList.size(), " start ...");
        try {
            ArrayList<DownloadRawTask> legeList = new ArrayList<>();
            while (!mRawTaskList.isEmpty()) {
                DownloadRawTask rawTask = mRawTaskList.poll();
                if (rawTask != null) {
                    if (rawTask.mTaskMode != 1) {
                        legeList.add(rawTask);
                    } else {
                        LogUtil.d("DownloadTaskManager->stopRawPlayTask: remove , "
                                + "TaskMode = task_mode_play = ", mRawTaskList.size(), " start ...");
                    }
                }
            }

            int i = 0;
            while (i < legeList.size()) {
                mRawTaskList.add(legeList.get(i));
                i++;
            }

        } finally {
            lockRawTask.unlock();
        }
    }

    /**
     * Does nothing when the checking loop is still busy after isCookLoopDone's wait. Under
     * lockTask, play-mode entries get a state 1 control and a library release, but they stay in
     * mTaskIdList because this method removes nothing. Exceptions are printed and swallowed.
     */
    protected void stopCookPlayTask() {
        LogUtil.d("DownloadTaskManager->stopCookPlayTask:mTaskIdList = ", mTaskIdList.size(), " start ...");
        try {

            if (isCookLoopDone()) {
                lockTask.lock();

                try {

                    int i = mTaskIdList.size() - 1;
                    while (i >= 0) {
                        TaskCook taskCook = mTaskIdList.get(i);
                        if (taskCook != null) {
                            int nTaskMode = taskCook.mTaskMode;
                            if (nTaskMode == 1)
                            //正在播放的任务，需要在从下载列表剥离前暂停
                            {
                                addTaskRawControl(taskCook.mTaskId, 1);

                                xlDownloadManager.releaseTask(taskCook.mTaskId);

                                LogUtil.d("DownloadTaskManager->stopCookPlayTask:" +
                                        " release task  mTaskMode =  TASK_MODE_PLAY , taskid=" + taskCook.mTaskId);

                            } else {

                                LogUtil.d("DownloadTaskManager->stopCookPlayTask:" +
                                        " skip release task , taskid=", taskCook.mTaskId);

                            }

                        }
                        i--;
                    }
                } finally {
                    lockTask.unlock();//must unlock
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A no-op on TV builds, where isCookLoopDone always reports true, so stopCookPlayTask never
     * waits there.
     */
    protected void setCookLoopDone(boolean loopDone) {
        if (UtilBase.isTVPackage())
            return;

        lockCookLoop.lock();
        try {
            mCookLoopDone = loopDone;
        } finally {
            lockCookLoop.unlock();//must unlock
        }
    }

    /**
     * Waits at most 100 × 50 ms = 5 s for the flag to turn true and returns its last value, which
     * callers must check.
     */
    protected boolean isCookLoopDone() {
        if (UtilBase.isTVPackage())
            return true;

        int tryCount = 100;
        while (tryCount > 0 && !mCookLoopDone) {
            mySleep(50);
            tryCount--;
        }
        return mCookLoopDone;
    }

    /**
     * Under lockTask, finds the entry by initial URL, sets its mode and returns its feedback; any
     * match clears mCurPlayTaskId whatever the new mode. Returns null when nothing matches or the
     * lookup throws.
     */
    public TaskCookFeedback updateTaskMode(String initUrl, int taskMode) {
        TaskCookFeedback feedback = null;
        lockTask.lock();
        try {

            TaskCook taskCook = findTaskCook(initUrl);
            if (taskCook != null) {
                taskCook.mTaskMode = taskMode;
                feedback = taskCook.feedback;
                mCurPlayTaskId = 0;
            }
        } catch (Throwable e) {
            // keep whatever feedback was found
        } finally {
            lockTask.unlock();
        }

        return feedback;
    }
}
