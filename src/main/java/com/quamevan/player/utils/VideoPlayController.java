/*
 * Builds download-task requests and playback-state notices, posts them on the default EventBus,
 * and routes the download events that come back into a player's callbacks. The download overloads
 * flatten a FilmMain and an optional FilmStage into a DownloadTaskBase, while sendPlayStateEvent
 * and sendStopBtDownloadEvent post smaller payloads. Replies go to an OnBtTaskHandler subclass. It
 * filters them by the play task id, the download task id and the init URL, then moves the player
 * from initialization through buffering to prepared. The handler has no fields of its own, so the
 * subclass keeps all state between events through the abstract getters and setters.
 */
package com.quamevan.player.utils;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.DownloadTaskBase;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.PlayingFilmInfo;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;
import com.quamevan.player.download.DownloadMainManager;
import com.wmshua.player.db.film.bean.FilmMain;
import com.wmshua.player.db.film.bean.FilmStage;

import org.greenrobot.eventbus.EventBus;

public class VideoPlayController {
    /**
     * Fraction of the file that must be downloaded before playback counts as ready. 0.0001 is
     * 0.01%, so a 1,000,000,000-byte file needs more than 100,000 bytes.
     */
    private static final double initCachePercentage = 0.0001;
    /**
     * Fraction of the file size passed to onPrepared as the buffer size. For a 1,000,000,000-byte
     * file that gives 2,000,000.
     */
    private static final double btCachePercentage = 0.002;

    /**
     * main must not be null, because its source, ids, image and name are always read. A null stage
     * leaves the stage id and stage name null.
     */
    public static void download(int mTaskMode, String mDownloadUrl, String mInitUrl, FilmStage stage, FilmMain main) {
        download(mTaskMode, mDownloadUrl, mInitUrl, main.getSource(), main.getFilm_id(), stage == null ? null : stage.getId(), stage == null ? null : stage.getName(), main.getId(), main.getImageurl(), main.getName());
    }

    public static void download(int mTaskMode, String mDownloadUrl, String mInitUrl, String mSource, String mFilm_id, Long filmStageAutoId, String mFilm_stage_name, Long filmAutoId, String mImgPath, String mName) {
        DownloadTaskBase base = new DownloadTaskBase();
        base.mSource = mSource;
        base.mDownloadUrl = mDownloadUrl;
        base.mInitUrl = mInitUrl;
        base.mFilm_id = mFilm_id;
        // Stage fields are set only when a stage id is given, so the stage name is dropped when
        // the id is null and a film-level task keeps the DownloadTaskBase defaults.
        if (filmStageAutoId != null) {
            base.mFilm_stage_auto_id = filmStageAutoId;
            base.mFilm_stage_name = mFilm_stage_name;
        }
        base.mFilm_auto_id = filmAutoId;
        // Every new task starts with a fresh TaskStatus whose status code is 1.
        base.mStatus = new TaskStatus();
        base.mStatus.mTaskStatus = 1;
        base.mImgPath = mImgPath;
        base.mName = mName;
        base.mTaskMode = mTaskMode;
        // 1014: request to create a download task
        DownloadTaskEvent event = new DownloadTaskEvent(1014, base);
        EventBus.getDefault().post(event);
    }

    /**
     * The film id comes from main when main is present, otherwise from the stage's own FilmMain,
     * so a stage passed without main needs getFilmMain to be non-null. With both arguments null
     * nothing is posted. isPlaying picks message code 1059, otherwise 1058.
     */
    public static void sendPlayStateEvent(FilmMain main, FilmStage stage, boolean isPlaying) {
        PlayingFilmInfo info = new PlayingFilmInfo();
        if (stage != null) {
            info.mFilmStageAutoId = stage.getId();
            if (main != null) {
                info.mFilmAutoId = main.getId();
            } else {
                info.mFilmAutoId = stage.getFilmMain().getId();
            }
        } else if (main != null) {
            info.mFilmAutoId = main.getId();
        }else {
            return;
        }
        DownloadTaskEvent event = new DownloadTaskEvent(isPlaying ? 1059 : 1058, info);
        EventBus.getDefault().post(event);
    }

    /**
     * Posts the task id unchanged as the payload under code 1041.
     */
    public static void sendStopBtDownloadEvent(Long taskId) {
        DownloadTaskEvent event = new DownloadTaskEvent(1041, taskId);
        EventBus.getDefault().post(event);
    }

    /**
     * Only forwards to the handler, which must not be null. The film id and init URL given here
     * decide which events count as matches.
     */
    public static void handleBtDownloadEvent(DownloadTaskEvent event, OnBtTaskHandler handler, Long filmAutoId, String initUrl) {
        handler.handleBtDownloadEvent(event, filmAutoId, initUrl);
    }

    public static abstract class OnBtTaskHandler {

        /**
         * Dispatches on the message type and silently drops any payload of an unexpected class.
         * Codes not listed are ignored, and code 1402 is handed whole to onOtherUnhandledEvent.
         */
        public void handleBtDownloadEvent(DownloadTaskEvent event, Long filmAutoId, String initUrl) {
            switch (event.mMsgType) {
                case 1017:
                    if (event.mMsgData instanceof DownloadTaskBase) {
                        DownloadTaskBase base = (DownloadTaskBase) event.mMsgData;
                        if (filmAutoId == base.mFilm_auto_id) {
                            onTaskExists();
                        }
                    }
                    break;
                case 1006:
                    if (event.mMsgData instanceof TaskStatus) {
                        TaskStatus status = (TaskStatus) event.mMsgData;
                        // Status updates for other tasks are ignored, so only the task stored
                        // through setPlayTaskId is followed.
                        if (getPlayTaskId() == status.mTaskId) {
                            switch (status.mTaskStatus) {
                                // Status codes 3 and 4 both end initialization with an error. When
                                // no message text is found for the error code, the bare code is
                                // used as the text.
                                case 4:
                                case 3:
                                    String err = DownloadMainManager.getTaskError(UtilBase.getAppContext(), status.mErrorCode);
                                    if (err == null)
                                        err = "" + status.mErrorCode;
                                    onInitializedError(status.mErrorCode, err, null, status.mTaskId);
                                    break;
                                default:
                                    // Downloaded fraction of the file, from 0 to 1.
                                    double percent = ((status.mDownloadSize * 1.0) / (status.mFileSize)) * 1.0;
                                    // Crossing the threshold fires onPrepared once.
                                    // setHasInitialized(true) is called first, so later updates
                                    // take the branches below instead.
                                    if (!(isHasInitialized()) && percent > initCachePercentage) {
                                        setHasInitialized(true);
                                        onPrepared((int) (status.mFileSize * btCachePercentage));
                                    } else if (!isHasInitialized()) {
                                        // Progress toward the threshold as a percentage. With
                                        // percent 0.00005, (0.00005 × 100) / 0.0001 gives 50.
                                        // Values outside 0 to 100 are shown as 100.
                                        int value = (int) ((percent * 100) / initCachePercentage);
                                        if (value < 0 || value > 100) {
                                            value = 100;
                                        }
                                        onPrepareProgress(status.mDownloadSpeed, value, TextUtil.formatSize(status.mDownloadSpeed) + "/s  ", value + "%");
                                    } else {
                                        // After preparation only speed is reported, through
                                        // onInitPlayPosProgress with zero progress. This happens
                                        // only while ifShowProgressAfterBtPrepared returns false.
                                        if (!ifShowProgressAfterBtPrepared()) {
                                            onInitPlayPosProgress(status.mDownloadSpeed, 0, TextUtil.formatSize(status.mDownloadSpeed) + "/s  ", "");
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                    break;
                case 1011:
                case 1034:
                    if (event.mMsgData instanceof TaskCookFeedback) {
                        TaskCookFeedback feedback = (TaskCookFeedback) event.mMsgData;
                        // Mode 1 feedback for the same init URL belongs to the playing task. Its
                        // id is stored before the callbacks run so that later status events match,
                        // and error code 9000 is treated as success.
                        if (feedback.mTaskMode == 1 && !TextUtil.isEmpty(feedback.mInitUrl) && feedback.mInitUrl.equals(initUrl)) {
                            setPlayTaskId(feedback.nTaskId);
                            if (feedback.nErrorCode == 9000) {
                                onInitialized(feedback.mPlayUrl, feedback.mInitUrl);
                                LogUtil.d("Succeed add new Task:", feedback.nTaskId, feedback.mPlayUrl);
                            } else {
                                String err = DownloadMainManager.getTaskError(UtilBase.getAppContext(), feedback.nErrorCode);
                                if (err == null) {
                                    err = feedback.nErrorCode + "";
                                }
                                onInitializedError(feedback.nErrorCode, err, feedback.mInitUrl, feedback.nTaskId);
                            }
                        } else if (getDownloadTaskId() != feedback.mAutoId && (feedback.mTaskMode == 0 || feedback.mTaskMode == 2) && !TextUtil.isEmpty(feedback.mInitUrl) && feedback.mInitUrl.equals(initUrl)) {
                            // Modes 0 and 2 are plain downloads. Because mAutoId is compared with
                            // the stored download id first, repeated feedback for the same task
                            // fires these callbacks only once.
                            setDownloadTaskId(feedback.mAutoId);
                            if (feedback.nErrorCode == 9000) {
                                onPureDownloadStarted();
                            } else {
                                onPureDownloadFailed(feedback.nErrorCode);
                            }
                        } else {
                            // Any other feedback, including feedback for a different init URL, is
                            // only logged.
                            LogUtil.d("Strange feedback", feedback.mTaskMode, feedback.strUrl + "\n", initUrl);
                        }
                    }
                    break;
                case 1402:
                    onOtherUnhandledEvent(event);
                    break;
                default:
                    break;
            }
        }

        /**
         * The default of false keeps speed reporting through onInitPlayPosProgress after
         * preparation. Overriding it to return true silences that reporting.
         */
        public boolean ifShowProgressAfterBtPrepared() {
            return false;
        }

        public abstract void onInitializedError(int errorCode, String errorMsg, String mInitUrl, Long downloadId);

        public abstract void onInitialized(String playUrl, String mInitUrl);

        /**
         * The optional callbacks have empty bodies, so a subclass overrides only the ones it
         * needs.
         */
        public void onInitPlayPosProgress(long DownloadSpeed, int bufferProgress, String speedStr, String progressStr) {
        }

        public abstract void onPrepareProgress(long DownloadSpeed, int bufferProgress, String speedStr, String progressStr);

        public abstract void onPrepared(int bufferSize);

        public void onPureDownloadStarted() {
        }

        public void onPureDownloadFailed(int errorCode) {
        }

        public abstract void onOtherUnhandledEvent(DownloadTaskEvent event);

        public abstract void onTaskExists();

        /**
         * These accessors hold the state that handleBtDownloadEvent reads and writes. The subclass
         * must keep that state across calls for the same playback.
         */
        public abstract boolean isHasInitialized();

        public abstract void setHasInitialized(boolean initialized);

        public abstract long getDownloadTaskId();

        public abstract void setDownloadTaskId(long downloadTaskId);

        public abstract long getPlayTaskId();

        public abstract void setPlayTaskId(long playTaskId);
    }
}
