/*
 * Plays a movie whose address is a download link (thunder://, magnet:, ed2k://, ftp://) through
 * the download engine: it asks the download service for a play task (mode 1), follows the task's
 * events through VideoPlayController's OnBtTaskHandler (TaskHandler keeps its state), shows
 * the buffering progress, and once enough of the file is there plays the growing local file from
 * the history position. Stopping tells the download service that the film no longer plays and
 * stops the play task.
 */
package com.quamevan.tv.player;

import android.content.Context;

import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.utils.VideoPlayController;
import com.quamevan.tv.R;
import com.quamevan.tv.model.Movie;
import com.quamevan.tv.model.player.TvPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BtVideoPlayController extends PlayController {
    private TaskHandler handler;

    BtVideoPlayController(TvPlayer player, Context context) {
        super(player, context);
    }

    /** True for an address that only the download engine can play. */
    static boolean isDownloadUrl(String url) {
        return url != null && url.matches("(?i)(thunder|ed2k|ftp)://.*|magnet:.*");
    }

    @Override
    public void onReceiveEventImpl(PlayEvent event) {
        setSelectedMovie(event.getMovie());
        getController().setSelectedMovie(event.getMovie());
        play(getSelectedMovie());
    }

    @Override
    public void play(Movie movie) {
        state = 2;
        handler = new TaskHandler(movie);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        VideoPlayController.download(1, movie.getVideoUrl(), movie.getVideoUrl(), movie.getFilmStage(), movie.getFilmMain());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadTaskEvent event) {
        if (handler != null && !getOperator().getIsCanceled()) {
            VideoPlayController.handleBtDownloadEvent(event, handler, handler.movie.getFilmMain().getId(), handler.movie.getVideoUrl());
        }
    }

    @Override
    public void reset() {
        super.reset();
        if (handler != null) {
            if (handler.playTaskId >= 0) {
                VideoPlayController.sendStopBtDownloadEvent(handler.playTaskId);
            }
            VideoPlayController.sendPlayStateEvent(handler.movie.getFilmMain(), handler.movie.getFilmStage(), false);
            handler = null;
        }
    }

    @Override
    public void disposeAll() {
        super.disposeAll();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /** The state of one play task, kept across its events. */
    private class TaskHandler extends VideoPlayController.OnBtTaskHandler {
        final Movie movie;
        private boolean hasInitialized;
        private long downloadTaskId = -1;
        private long playTaskId = -1;
        private String fileUrl;

        TaskHandler(Movie movie) {
            this.movie = movie;
        }

        @Override
        public void onInitializedError(int errorCode, String errorMsg, String mInitUrl, Long downloadId) {
            onError(errorCode, 0, errorMsg, null);
        }

        @Override
        public void onInitialized(String playUrl, String mInitUrl) {
            fileUrl = playUrl;
        }

        @Override
        public void onPrepareProgress(long DownloadSpeed, int bufferProgress, String speedStr, String progressStr) {
            showProgress(TextUtil.getString(R.string.play_buffering, speedStr, progressStr));
        }

        /** Enough of the file is there: play it while it downloads. */
        @Override
        public void onPrepared(int bufferSize) {
            getController().initPosition.set(getPlayHistoryPosition(movie.getFilmId(), movie.getStageIndex()));
            playUrl(fileUrl);
            onBaseInitialized(movie);
            VideoPlayController.sendPlayStateEvent(movie.getFilmMain(), movie.getFilmStage(), true);
        }

        /** Network changes need nothing here: the task's own status events tell how it goes. */
        @Override
        public void onOtherUnhandledEvent(DownloadTaskEvent event) {
        }

        /** The address is already queued: its task's feedback will arrive as for a new one. */
        @Override
        public void onTaskExists() {
            showProgress(TextUtil.getString(R.string.play_task_exists));
        }

        @Override
        public boolean isHasInitialized() {
            return hasInitialized;
        }

        @Override
        public void setHasInitialized(boolean initialized) {
            hasInitialized = initialized;
        }

        @Override
        public long getDownloadTaskId() {
            return downloadTaskId;
        }

        @Override
        public void setDownloadTaskId(long downloadTaskId) {
            this.downloadTaskId = downloadTaskId;
        }

        @Override
        public long getPlayTaskId() {
            return playTaskId;
        }

        @Override
        public void setPlayTaskId(long playTaskId) {
            this.playTaskId = playTaskId;
        }
    }
}
