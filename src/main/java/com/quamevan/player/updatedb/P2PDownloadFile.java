/*
 * Turns queued download requests into running P2SP tasks and watches them until they end. Callers
 * queue DownloadFile items under lockRawTask; a creator thread pops them, CreateTask skips URLs
 * already tracked, CreateHttpTask creates and starts the task, and results go out as event 1011. A
 * checking thread visits the tracked list mTaskIdList, one task per pass, applies queued stop
 * requests, polls status, releases tasks that ended and posts event 1006. Both threads loop while
 * the synchronized running flag is true; only RunCheckingStatusThread sets it, so it must start
 * first, as Init does.
 */
package com.quamevan.player.updatedb;

import android.content.Context;
import android.widget.Toast;

import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UmengUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadManagerXL;
import com.quamevan.player.common.download.DownloadSpaceNotifyManager;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;
import com.xunlei.downloadlib.parameter.GetDownloadLibVersion;
import com.xunlei.downloadlib.parameter.GetTaskId;
import com.xunlei.downloadlib.parameter.P2spTaskParam;
import com.xunlei.downloadlib.parameter.UrlQuickInfo;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

public class P2PDownloadFile extends DownloadManagerXL {

    /**
     * Set true only by RunCheckingStatusThread, and read and written only through the synchronized
     * accessors below; both worker threads leave their loops once it turns false.
     */
    private boolean mRunningState = false;//检测任务状态的线程的运行状况

    /**
     * Requests waiting for the creator thread, first in first out; every access holds lockRawTask
     * because callers and the creator thread use it from different threads.
     */
    private Queue<DownloadFile> mDownFileList = new LinkedList<DownloadFile>();
    private Lock lockRawTask = new ReentrantLock();

    /**
     * removeTask drops a task's entry here by its initial URL unless the task mode is 2.
     */
    private DownloadSpaceNotifyManager mNotifyMgr = new DownloadSpaceNotifyManager();//汇总任务大小通知

    private boolean mPrintLog = true; //是否输出日志

    public P2PDownloadFile(Context context, String appName, String appVersion) {
        super(context, appName, appVersion);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * The checking thread's verbose logging runs only when this returns true, which needs both a
     * debug build and mPrintLog; release builds always get false.
     */
    public boolean isPrintLog() {
        if (UtilBase.isDebug())
            return mPrintLog;
        return false;
    }

    /**
     * On failure it shows a toast and starts no threads. On success it starts the checking thread
     * first, so the running flag is already true when the creator thread tests it. The library
     * version is logged in debug builds whatever the result.
     */
    public boolean Init() {
        boolean result = super.initXunlei();
        if (!result) {
            Toast.makeText(getContext(), "P2PDownloadFile:init p2p component failed", Toast.LENGTH_SHORT).show();
        } else {
            RunCheckingStatusThread();
            RunCreateTaskInThread();
        }
        if (UtilBase.isDebug()) {
            GetDownloadLibVersion libVersion = new GetDownloadLibVersion();
            xlDownloadManager.getDownloadLibVersion(libVersion);
            LogUtil.d("P2PDownloadFile: DownloadLibVersion version = ", libVersion.mVersion);
        }
        return result;
    }

    public void unInit() {
        super.unInit();
    }

    /**
     * 队列操作，添加资源
     * @param strUrl
     * @param strSavePath
     * @param nCreateMode
     */
    public void addDownloadFile(String strUrl, String strSavePath, int nCreateMode) {
        // There is no duplicate check here; a URL queued twice is left to the isExistTask check in
        // CreateTask.
        lockRawTask.lock();
        try {
            DownloadFile downloadFile = new DownloadFile();

            downloadFile.mRemoteUrl = strUrl;
            downloadFile.mLocalPath = strSavePath;
            downloadFile.mCreateMode = nCreateMode;
            mDownFileList.add(downloadFile);
        } finally {
            lockRawTask.unlock();
        }

    }

    /**
     * 队列操作，添加资源
     * @param downloadFile
     */
    public void addDownloadFile(DownloadFile downloadFile) {
        lockRawTask.lock();
        try {
            mDownFileList.add(downloadFile);
        } finally {
            lockRawTask.unlock();
        }
    }

    /**
     * 队列操作，取出已入队列资源
     * @return
     */
    public DownloadFile popDownloadFile() {
        // Returns null when the queue is empty, which tells the creator thread to sleep.
        DownloadFile downloadFile = null;
        lockRawTask.lock();
        try {
            if (!mDownFileList.isEmpty())
                downloadFile = mDownFileList.poll();
        } catch (Throwable t) {
        }
        lockRawTask.unlock();
        return downloadFile;
    }

    /**
     * 获取当前任务数量
     * @return
     */
    public int getDownloadTaskCount() {
        return getTaskCount();
    }

    /**
     * 删除任务，先查找，然后删除，TaskCook
     * @param nTaskId
     */
    public void removeTask(long nTaskId) {
        // Linear search by task id under lockTask, keeping i so the found entry is removed by
        // index. An id not in the list changes nothing and is only logged in debug builds. The
        // checking thread calls this after releasing the library task, so this only drops the
        // bookkeeping.
        lockTask.lock();
        try {
            boolean blHas = false;
            int i = 0;
            TaskCook taskCook = null;
            for (; i < mTaskIdList.size(); i++) {
                taskCook = mTaskIdList.get(i);
                if (nTaskId == taskCook.mTaskId) {
                    blHas = true;
                    break;
                }
            }
            if (blHas) {
                if (taskCook.mTaskMode != 2) {
                    mNotifyMgr.removeNotify(mTaskIdList.get(i).mInitUrl);
                }
                mTaskIdList.remove(i);
            }
            if (UtilBase.isDebug()) {
                if (!blHas) {
                    LogUtil.d("P2PDownloadFile:removeTask failed , id = ", nTaskId);
                } else {
                    LogUtil.d("P2PDownloadFile:removeTask successed , id = ", nTaskId);
                }
            }
        } finally {
            lockTask.unlock();
        }
    }

    /**
     * Each call starts another creator thread, with no guard against a second one. It loops only
     * while the running flag is true, so if started before RunCheckingStatusThread it ends at
     * once.
     */
    public void RunCreateTaskInThread() {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                while (getRunningState()) {
                    DownloadFile downloadFile = popDownloadFile();
                    if (downloadFile != null) {
                        // A fresh feedback object per request, because CreateTask hands it to the
                        // posted event.
                        TaskCookFeedback taskFeedback = new TaskCookFeedback();
                        CreateTask(downloadFile, taskFeedback);
                        continue;
                    }

                    //当添加队列资源为空的时候，休息200毫秒
                    mySleep(200);
                }
            }
        });
        th.start();
    }

    /**
     * 解析真实连接，创建并启动p2p任务，检查任务错误，填写任务反馈
     *
     * @param strUrl
     * @param strSavePath
     * @param nCreateMode
     * @param taskFeedback
     * @return
     */
    public int CreateHttpTask(String strUrl, String strSavePath, int nCreateMode, TaskCookFeedback taskFeedback) {

        // Uses the library's parsed form of the URL; when that is null or blank, the input URL is
        // used unchanged.
        String strRealUrl = xlDownloadManager.parserThunderUrl(strUrl);
        if (strRealUrl == null || TextUtil.isEmpty(strRealUrl.trim()))
            strRealUrl = strUrl;

        String strFileName = "";
        String strFilePath = "";

        // Any other mode leaves both the directory and the file name empty, so only the URL and
        // the mode reach the library.
        if (nCreateMode == 1) { //分开保存路径和文件名来创建任务体
            strFilePath = FileUtils.getParentPath2(strSavePath);
            strFileName = FileUtils.getFileName2(strSavePath);
        }

        P2spTaskParam param = new P2spTaskParam(strFileName, strFilePath, strRealUrl, "", "", "", "", nCreateMode, getSeqId(-1, strUrl));
        GetTaskId taskId = new GetTaskId();
        // Only 9000 is treated as success here; any other create code is returned at once, with
        // taskFeedback left untouched.
        int nErrCode = xlDownloadManager.createP2spTask(param, taskId);
        //如果创建校验通过，就启动任务
        if (nErrCode == 9000) {
            //设置任务分类为BT
            xlDownloadManager.setDownloadTaskOrigin(taskId.getTaskId(), "BT");
            xlDownloadManager.setOriginUserAgent(taskId.getTaskId(), "AndroidDownloadManager/6.0.1 (Linux; U; Android 6.0.1; MI 5 Build/MXB48T)");

            // startTask's code replaces nErrCode, so a start failure is what the caller sees,
            // again with no feedback filled.
            nErrCode = xlDownloadManager.startTask(taskId.getTaskId());

            if (nErrCode == 9000) {
                UrlQuickInfo quickInfo = new UrlQuickInfo();
                // In mode 0 the thread polls the quick-info query every 100 ms until its state is
                // no longer 1. It then waits another 100 ms before reading the task error.
                if (nCreateMode == 0) {
                    //等待快速查询结束
                    do {
                        xlDownloadManager.getUrlQuickInfo(taskId.getTaskId(), quickInfo);
                        if (quickInfo.mState == 1) {
                            mySleep(100);
                            continue;
                        }
                        break;
                    } while (true);

                    mySleep(100);
                }

                // A nonzero task error overrides the start code. The task is stopped and released,
                // but the feedback is still filled with its id and that error, so CreateTask
                // reports the task without tracking it.
                int nTaskError = getTaskError(taskId.getTaskId());

                if (nTaskError != 0) {
                    //如果失败就释放
                    xlDownloadManager.stopTaskWithReason(taskId.getTaskId(), 193);
                    xlDownloadManager.releaseTask(taskId.getTaskId());
                    nErrCode = nTaskError;
                }

                taskFeedback.nTaskId = taskId.getTaskId();
                taskFeedback.strUrl = strUrl;
                taskFeedback.mSavePath = strFilePath;
                taskFeedback.mFileName = strFileName;
                taskFeedback.nErrorCode = nErrCode;
                // Wall-clock milliseconds serve as the auto id, so two tasks created in the same
                // millisecond get the same value.
                long nAutoId = System.currentTimeMillis();
                taskFeedback.mAutoId = nAutoId;
            } else {
                // A task that can't start is released, as nothing else tracks it.
                xlDownloadManager.releaseTask(taskId.getTaskId());
            }
        }

        return nErrCode;
    }

    /**
     * 判断任务是否存在，然后创建任务，并通知任务添加结果
     * @param downloadFileItem
     * @param taskFeedback
     * @return
     */
    public int CreateTask(DownloadFile downloadFileItem, TaskCookFeedback taskFeedback) {

        // Returns 9103 for a URL already tracked, without posting an event or touching
        // taskFeedback.
        if (isExistTask(downloadFileItem.mRemoteUrl) >= 0)
            return 9103;

        int nErrCode = CreateHttpTask(downloadFileItem.mRemoteUrl, downloadFileItem.mLocalPath,
                downloadFileItem.mCreateMode, taskFeedback);

        // Only a 9000 result is recorded for the checking thread; every other code is reported as
        // a creation-failure statistic.
        if (nErrCode == 9000) {
            addTaskId(taskFeedback, downloadFileItem.mRemoteUrl, 0);
        }else{
            //统计p2p任务创建失败的原因
            UmengUtils.reportBTError(getContext(), String.valueOf(nErrCode));
        }

        // Written again because the early returns in CreateHttpTask leave the feedback unfilled,
        // so the posted event always carries the final code.
        taskFeedback.nErrorCode = nErrCode;

        DownloadTaskEvent event = new DownloadTaskEvent(1011, taskFeedback);
        EventBus.getDefault().post(event);

        return nErrCode;
    }

    /**
     * 修改线程运行状态
     * @param state
     */
    public void setRunningState(boolean state) {
        // Synchronizing on this makes a change written by one thread visible to the worker threads
        // that read the flag.
        synchronized (this) {
            mRunningState = state;
        }
    }

    /**
     * 返回线程运行状态
     * @return
     */
    public boolean getRunningState() {
        synchronized (this) {
            return mRunningState;
        }
    }


    public void RunCheckingStatusThread() {
        // Returns if the flag is already true, so a second call while running starts no second
        // checking thread.
        if (getRunningState())
            return;

        setRunningState(true);

        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                // nPos is the list index checked on this pass. It wraps to 0 when it reaches the
                // count, so the thread cycles through the tasks in turn.
                int nPos = 0; //当前循环变量


                while (getRunningState()) {
                    if (isPrintLog())
                        LogUtil.d("RunCheckingStatusThread: start... ");

                    long nCountCook = getTaskCount();

                    // With nothing tracked, the thread idles 500 ms per pass.
                    if (nCountCook <= 0) {
                        mySleep(500);
                        if (isPrintLog())
                            LogUtil.d("RunCheckingStatusThread: continue getTaskCount <= 0  ");
                        continue;
                    }

                    //循环变量越界判断
                    if (nPos < 0) nPos = 0;
                    // Clamped on every pass because the count can shrink between passes; for
                    // example, with 3 tasks, nPos 3 wraps to 0.
                    if (nPos >= nCountCook) nPos = 0;
                    TaskCook taskCook = getTaskId(nPos);

                    // A null entry restarts the loop without a sleep or nPos++, so the same index
                    // is read again at once.
                    if (taskCook == null) {
                        if (isPrintLog())
                            LogUtil.d("RunCheckingStatusThread: continue taskCook == 0");
                        continue;
                    }
                    long nTaskId = taskCook.mTaskId;
                    // Popped only on a pass that can act on it, a P2P task's, so a pass over any
                    // other task leaves it queued. The control may name a task other than taskCook.
                    TaskRawControl taskControl = taskCook.mUsedP2P ? popTaskRawState() : null; // 使用后弹出

                    boolean isStoped = false;
                    if (taskCook.mUsedP2P == true) {
                        //需要对原始连接任务做处理
                        if (taskControl != null && taskControl.mState != 0) {
                            if (taskControl.mState == 1) {
                                xlDownloadManager.stopTaskWithReason(taskControl.mTaskId, 193);
                                mySleep(100);
                                LogUtil.d("stopPlay:request task stop , task id = " + taskControl.mTaskId);
                                isStoped = true;
                            } else if (taskControl.mState == 2) {
                                xlDownloadManager.stopTaskWithReason(taskControl.mTaskId, 193);
                                mySleep(100);
                                isStoped = true;

                                nPos--;
                            }
                        }

                        TaskStatus taskStatus = new TaskStatus();
                        // The status is the library's own one, or 0 when the info lookup failed;
                        // in that case taskStatus carries 4 and the lookup error, and the idle
                        // branch releases the task.
                        int nStatus = CheckingAndPostTask(taskCook, taskStatus);

                        // Statuses 2, 3, 4 and 0 (logged as success, failed, stopped and idle) all
                        // end in release and removeTask, and nPos-- offsets the later nPos++
                        // because the list shifts down. For example, with 3 tasks, removing the
                        // one at index 1 leaves nPos at 1, which now holds the old third task.
                        if (nStatus == 2) {
                            xlDownloadManager.stopTaskWithReason(nTaskId, 0);
                            xlDownloadManager.releaseTask(nTaskId);
                            removeTask(nTaskId);
                            nPos--;
                            LogUtil.d("RunCheckingStatusThread:release task on TASK_SUCCESS, id = " + nTaskId);
                        } else if (nStatus == 4) {
                            // Stopped, failed and idle tasks are stopped with the library's error
                            // code, unless a stop request already stopped a task on this pass.
                            if (!isStoped) {
                                xlDownloadManager.stopTaskWithReason(taskCook.mTaskId, taskStatus.mErrorCode);
                                LogUtil.d("RunCheckingStatusThread:try stopTaskWithReason, task status is stopped,  err = ", taskStatus.mErrorCode);
                            }
                            xlDownloadManager.releaseTask(nTaskId);
                            removeTask(nTaskId);
                            nPos--;
                            LogUtil.d("DownloadTaskManager:release task on TASK_STOPPED, id = " + nTaskId);
                        } else if (nStatus == 3) {
                            if (!isStoped) {
                                xlDownloadManager.stopTaskWithReason(taskCook.mTaskId, taskStatus.mErrorCode);
                                LogUtil.d("RunCheckingStatusThread:try stopTaskWithReason, task status is failed,  err = ", taskStatus.mErrorCode);
                            }
                            xlDownloadManager.releaseTask(nTaskId);
                            removeTask(nTaskId);
                            nPos--;
                            LogUtil.d("RunCheckingStatusThread:release task on TASK_FAILED, id = " + nTaskId);
                        } else if (nStatus == 0) {
                            if (!isStoped) {
                                xlDownloadManager.stopTaskWithReason(taskCook.mTaskId, taskStatus.mErrorCode);
                                LogUtil.d("RunCheckingStatusThread:try stopTaskWithReason, task status is idle,  err = ", taskStatus.mErrorCode);
                            }
                            xlDownloadManager.releaseTask(nTaskId);
                            removeTask(nTaskId);
                            nPos--;
                            LogUtil.d("RunCheckingStatusThread:release task on TASK_IDLE, id = " + nTaskId);
                        } else if (nStatus != 1) {
                            if (isPrintLog())
                                LogUtil.d("stopPlay:task nStatus = " + nStatus);
                        }

                        //通知任务状态
                        DownloadTaskEvent event = new DownloadTaskEvent(1006, taskStatus);
                        EventBus.getDefault().post(event);
                    }

                    if (UtilBase.isTVPackage()) {
                        mySleep(100);
                    } else {
                        mySleep(100);
                    }

                    nPos++; //循环变量++

                    if (isPrintLog())
                        LogUtil.d("RunCheckingStatusThread: end...");
                }
                LogUtil.d("RunCheckingStatusThread stop.");
            }
        });
        th.setPriority(Thread.MAX_PRIORITY);
        th.start();
    }


    /**
     * Plain request record queued by addDownloadFile and consumed by CreateTask; mode 0 waits on
     * the quick-info query and mode 1 splits the save path, as CreateHttpTask shows.
     */
    public static class DownloadFile {
        public String mRemoteUrl;
        public String mLocalPath;
        public int mCreateMode = 0;
    }

    /**
     * 检查任务，并返回任务状态；获取任务信息失败时返回0
     *
     * @param taskCook
     * @param taskStatus
     * @return
     */
    public int CheckingAndPostTask(TaskCook taskCook, TaskStatus taskStatus) {
        // Starts at 0, so a failed lookup returns 0 even though taskStatus reports 4.
        int nStatus = 0;

        XLTaskInfo taskInfo = new XLTaskInfo();

        if (isPrintLog())
            LogUtil.d("RunCheckingStatusThread: CheckingAndPostTask getTaskInfo start ...  ");

        int nErrCode = xlDownloadManager.getTaskInfo(taskCook.mTaskId, 1, taskInfo);

        if (isPrintLog())
            LogUtil.d("RunCheckingStatusThread: CheckingAndPostTask getTaskInfo end ...  , speed = ", taskInfo.mDownloadSpeed);

        if (nErrCode == 9000) {

            // The library status is returned as is and copied into taskStatus with sizes, speed
            // and error, along with the task's own ids from taskCook.
            int nTaskStatus = taskInfo.mTaskStatus;
            nStatus = nTaskStatus;


            taskStatus.mTaskStatus = taskInfo.mTaskStatus;
            taskStatus.mDownloadSize = taskInfo.mDownloadSize;
            taskStatus.mDownloadSpeed = taskInfo.mDownloadSpeed;
            taskStatus.mFileSize = taskInfo.mFileSize;
            taskStatus.mTaskId = taskCook.mTaskId;
            taskStatus.mAutoId = taskCook.mAutoId;
            taskStatus.mSubGroupId = taskCook.mSubGroupId;
            taskStatus.mTaskMode = taskCook.mTaskMode;
            taskStatus.mErrorCode = taskInfo.mErrorCode;

            if (UtilBase.isDebug()) {
                if (nTaskStatus == 3 || nTaskStatus == 4 || nTaskStatus == 0) {
                    if (UtilBase.isDebug())
                        nErrCode = taskInfo.mErrorCode;

                    LogUtil.d("error", "DownloadTaskManager:CheckingAndPostTask->task is stopped , status=", nTaskStatus);
                }


                if (nTaskStatus == 2) {
                    LogUtil.d("任务下载完成(" + System.currentTimeMillis() + ")!");
                }
            }
        } else {
            // On lookup failure, sizes and speed keep their defaults and the lookup error goes
            // into mErrorCode.
            taskStatus.mTaskId = taskCook.mTaskId;
            taskStatus.mAutoId = taskCook.mAutoId;
            taskStatus.mTaskMode = taskCook.mTaskMode;
            taskStatus.mSubGroupId = taskCook.mSubGroupId;
            taskStatus.mTaskStatus = 4;
            taskStatus.mErrorCode = nErrCode;

            LogUtil.d("stopPlay:CheckingAndPostTask->getTaskInfo is failed. err = ", nErrCode);
        }
        return nStatus;
    }

    /**
     * Walks the list from the end under lockTask, stopping each library task with reason 193 and
     * releasing it; the entries stay in mTaskIdList. Any exception is caught and printed.
     */
    protected void stopAllTask() {
        LogUtil.d("stopAllTask:mTaskIdList = ", mTaskIdList.size(), " start ...");
        try {
            lockTask.lock();
            try {

                for (int i = mTaskIdList.size() - 1; i >= 0; i--) {
                    TaskCook cook = mTaskIdList.get(i);
                    if (cook != null) {
                        xlDownloadManager.stopTaskWithReason(cook.mTaskId, 193);
                        xlDownloadManager.releaseTask(cook.mTaskId);
                    }
                    LogUtil.d("stopAllTask: cook.mTaskMode = ", cook.mTaskMode, " , taskid=" + cook.mTaskId);
                }

            } finally {
                lockTask.unlock();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
