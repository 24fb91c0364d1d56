/*
 * Holds raw download tasks in a FIFO wait queue and hands them to a DownloadTaskManager from a
 * background thread that polls every 100 ms while the running flag is set. A ReentrantLock guards
 * the queue, while the group URL list, the task limit and the running flag use this object's
 * monitor. Init must run first to set the flag and start the thread; unInit clears the flag so the
 * loop ends after its current pass. Task lookups, updateTaskMode and the play-task id calls pass
 * straight through to the task manager.
 */
package com.quamevan.player.download;

import android.content.Context;

import com.quamevan.player.common.download.DownloadManagerBase.TaskCook;
import com.quamevan.player.common.download.DownloadManagerXL.DownloadRawTask;
import com.quamevan.player.common.download.TaskCookFeedback;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadWaitManager {
    /**
     * FIFO of tasks waiting for a free slot; every access to it goes through lockRawTask.
     */
    private Queue<DownloadRawTask> mRawTaskList = new LinkedList<DownloadRawTask>();
    private Lock lockRawTask = new ReentrantLock();
    private DownloadTaskManager mTaskMgr;
    /**
     * Limit on concurrent downloads, 1 unless setMaxTaskCount changes it; the dispatch loop
     * compares it with the task manager's running count.
     */
    private int mMaxDownloadTaskCount = 1;
    /**
     * Init URLs of mode 2 tasks admitted by the loop; each one counts against the limit along with
     * the running tasks and stays until removeGroupUrl drops it.
     */
    private ArrayList<String> mGroupInitUrlList = new ArrayList<String>();
    private boolean mRunningState = false;

    public DownloadWaitManager(Context context, String dir, String version) {
        mTaskMgr = new DownloadTaskManager(context, dir, version);
    }

    public void Init() {
        // The flag is set before the thread starts because the loop exits at once if it reads
        // false.
        this.setRunningState(true);
        this.RunWaitTaskInThread();
        mTaskMgr.Init();
    }
    public void unInit() {
        this.setRunningState(false);
    }

    public boolean addGroupUrl(String initUrl) {
        synchronized (this) {
            if (findGroupUrl(initUrl) < 0) {
                mGroupInitUrlList.add(initUrl);
                return true;
            }
            return false;
        }
    }

    public void removeGroupUrl(String initUrl) {
        synchronized (this) {
            int pos = findGroupUrl(initUrl);
            if (pos >= 0) {
                mGroupInitUrlList.remove(pos);
            }
        }
    }

    /**
     * Linear equals scan that returns the index or -1; the synchronized methods here call it while
     * holding this object's monitor.
     */
    public int findGroupUrl(String initUrl) {
        for (int i = 0; i < mGroupInitUrlList.size(); i++) {
            if (mGroupInitUrlList.get(i).equals(initUrl)) {
                return i;
            }
        }
        return -1;
    }

    public boolean isGroupUrl(String initUrl) {
        synchronized (this) {
            if(findGroupUrl(initUrl) >= 0) {
                return true;
            }
            return false;
        }
    }

    public int getGroupUrlCount() {
        synchronized (this) {
            return mGroupInitUrlList.size();
        }
    }

    public int getMaxTaskCount() {
        return mMaxDownloadTaskCount;
    }

    public void setMaxTaskCount(int max) {
        synchronized (this) {
            mMaxDownloadTaskCount = max;
        }
    }

    public TaskCook findTaskCook(String initUrl) {
        return mTaskMgr.findTaskCook(initUrl);
    }

    public TaskCook findTaskCook(long taskId) {
        return mTaskMgr.findTaskCook(taskId);
    }

    public TaskCookFeedback updateTaskMode(String initUrl, int mode) {
        return mTaskMgr.updateTaskMode(initUrl, mode);
    }

    public void setPlayTaskId(long playTaskId) {
        mTaskMgr.setPlayTaskId(playTaskId);
    }

    public long getPlayTaskId() {
        return mTaskMgr.getPlayTaskId();
    }

    public void releasePlayTaskId() {
        mTaskMgr.releasePlayTaskId();
    }

    public void addWaitTask(DownloadRawTask waitTask) {
        lockRawTask.lock();
        try {
            mRawTaskList.add(waitTask);
        } finally {
            lockRawTask.unlock();
        }
    }

    public void removeWaitTask(String initUrl) {
        lockRawTask.lock();
        try {
            for (DownloadRawTask task : mRawTaskList) {
                if (task.mInitUrl.equals(initUrl)) {
                    // Returning right after the removal ends the iteration, so the iterator never
                    // advances over the changed queue; only the first match is removed.
                    mRawTaskList.remove(task);
                    return;
                }
            }
        } finally {
            lockRawTask.unlock();
        }
    }

    public DownloadRawTask popWaitTask() {
        DownloadRawTask rawTask = null;
        lockRawTask.lock();
        try {
            if (!mRawTaskList.isEmpty()) {
                // poll takes the head, so tasks leave in the order they were added or re-queued.
                rawTask = mRawTaskList.poll();
            }
        } catch (Throwable t) {
        }
        lockRawTask.unlock();
        return rawTask;
    }

    public DownloadRawTask findSameRawTask(String initUrl) {
        DownloadRawTask rawTask = null;
        lockRawTask.lock();
        try {
            for (DownloadRawTask task : mRawTaskList) {
                if (task.mInitUrl.equals(initUrl)) {
                    rawTask = task;
                    break;
                }
            }

        } catch (Throwable t) {
        }
        lockRawTask.unlock();

        return rawTask;
    }

    public void setRunningState(boolean runningState) {
        synchronized (this) {
            mRunningState = runningState;
        }
    }

    public boolean getRunningState() {
        synchronized (this) {
            return mRunningState;
        }
    }

    public void onTaskFinished(int state, String initUrl) {
    }

    /**
     * Any nonzero mode first drops the task's waiting entry, found by its init URL, so the queued
     * copy is not pushed later; mode 0 leaves the queue as it is.
     */
    public void addTaskRawControl(long taskId, int mode) {
        if(mode != 0) {
            String initUrl = mTaskMgr.findTaskCook(taskId).mInitUrl;
            removeWaitTask(initUrl);
        }
        mTaskMgr.addTaskRawControl(taskId, mode);
    }

    public void RunWaitTaskInThread() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (getRunningState()) {
                    DownloadRawTask task = null;
                    if ((task = popWaitTask()) != null) {
                        boolean pushNow = true;
                        // mode 1 ignores the task limit; others wait for a free slot
                        if (task.mTaskMode == 1) {
                            pushNow = true;
                        } else {
                            int taskCount = mTaskMgr.getDownloadTaskCount();
                            if (getMaxTaskCount() > taskCount) {
                                if (task.mTaskMode == 2) {
                                    if (!isGroupUrl(task.mInitUrl)) {
                                        // A new mode 2 URL needs room beyond both the running
                                        // tasks and the earlier group URLs. With a limit of 2, one
                                        // running task and no group URLs, 0 + 1 < 2 admits it and
                                        // records the URL; a second new URL seeing the same
                                        // running count gets 1 + 1 < 2, which fails, so it is
                                        // re-queued.
                                        if (getGroupUrlCount() + taskCount < getMaxTaskCount()) {
                                            addGroupUrl(task.mInitUrl);
                                            pushNow = true;
                                        } else {
                                            pushNow = false;
                                        }
                                    } else {
                                        // A URL that is already recorded as a group passes without
                                        // being counted again.
                                        pushNow = true;
                                    }
                                } else if (task.mTaskMode == 0) {
                                    pushNow = true;
                                } else {
                                    // Any mode other than 0 or 2 that reaches this point goes back
                                    // to the queue.
                                    pushNow = false;
                                }
                            } else {
                                pushNow = false;
                            }
                        }
                        if (pushNow) {
                            mTaskMgr.addRawTask(task);
                        } else {
                            // Re-queued tasks go to the tail, so a blocked task does not hold up
                            // the tasks behind it.
                            addWaitTask(task);
                        }
                        // Both branches sleep 100 ms, so a task that is re-queued on every pass is
                        // retried about ten times a second at most.
                        mySleep(100);
                    } else {
                        mySleep(100);
                    }
                }
            }
        });
        t.start();
    }

    public static void mySleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
