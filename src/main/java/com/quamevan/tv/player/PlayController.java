/*
 * Base of the play controllers of TvPlayFragment (one per kind of source). It receives the play
 * request, keeps the selected movie, resolves the movie's source and address from the film
 * database (initVideoUrl), gives the history position to resume at, hands the final URL to the
 * player, reports starts and failures, and cancels a play that was replaced (getOperator).
 * Subclasses turn the movie's address into a playable URL.
 */
package com.quamevan.tv.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quamevan.player.common.UtilBase;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.player.utils.VideoBaseInfoReportUtil;
import com.quamevan.tv.model.Movie;
import com.quamevan.tv.model.player.TvPlayer;
import com.quamevan.tv.model.player.TvPlayerController;
import com.wmshua.player.db.film.FilmDBUtil;

import java.util.List;

public abstract class PlayController {
    /** The page parser failed without a code of its own. */
    public static final int E_CODE_PARSER_PG_UNKNOWN = 9;
    /** The film database has no such film. */
    public static final int E_CODE_NO_FILM = 10;
    /** The player could not read the stream. */
    public static final int E_CODE_PLAYER = 11;

    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_ERROR = 4;

    /** STATE_IDLE, 2 while the address is resolved, STATE_PLAYING or STATE_ERROR. */
    public int state = STATE_IDLE;

    private final TvPlayer tvPlayer;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Movie selectedMovie;
    private Operator operator;

    /** Whether the play it belongs to was cancelled. */
    public static class Operator {
        private volatile boolean isCanceled;

        public boolean getIsCanceled() {
            return isCanceled;
        }
    }

    PlayController(TvPlayer player, Context context) {
        this.tvPlayer = player;
        this.context = context;
    }

    /** Starts the request; a play still running is cancelled first. */
    public final void onReceiveEvent(PlayEvent event) {
        reset();
        operator = new Operator();
        onReceiveEventImpl(event);
    }

    public abstract void onReceiveEventImpl(PlayEvent event);

    public abstract void play(Movie movie);

    public Movie getSelectedMovie() {
        return selectedMovie;
    }

    public void setSelectedMovie(Movie movie) {
        selectedMovie = movie;
    }

    public TvPlayer getTvPlayer() {
        return tvPlayer;
    }

    public TvPlayerController getController() {
        return tvPlayer.getController();
    }

    public Operator getOperator() {
        return operator;
    }

    /**
     * Blocking (film database). Fills the movie's film, stage, source and address when it has no
     * address yet: among the film's sources (of its stage, when it names one) the one with its
     * stage id, else its source, else the sourceIndex-th. Nothing changes when the film is unknown.
     */
    public static void initVideoUrl(Movie movie, int sourceIndex) {
        if (movie.getVideoUrl() != null || movie.getFilmId() == null) {
            return;
        }
        Context ctx = UtilBase.getAppContext();
        Long stageIndex = movie.getStageIndex();
        List<FilmDBUtil.SourceInfo> sources = stageIndex != null && stageIndex > 0
                ? FilmDBUtil.getDiffOriginFilmStages(ctx, movie.getFilmId(), stageIndex)
                : FilmDBUtil.getDiffOriginFilm(ctx, movie.getFilmId());
        FilmDBUtil.SourceInfo pick = sourceIndex < sources.size() ? sources.get(sourceIndex) : null;
        for (FilmDBUtil.SourceInfo info : sources) {
            if (movie.getStageId() != null && info.getFilmStage() != null
                    ? movie.getStageId().equals(info.getFilmStage().getId())
                    : info.getFilmMain().getSource().equals(movie.getSource())) {
                pick = info;
                break;
            }
        }
        if (pick == null) {
            return;
        }
        movie.setFilmMain(pick.getFilmMain());
        movie.setFilmStage(pick.getFilmStage());
        movie.setSource(pick.getFilmMain().getSource());
        movie.setVideoUrl(pick.getFilmStage() != null ? pick.getFilmStage().getUrl() : pick.getFilmMain().getUrl());
    }

    /** Where the film (episode) was left off, in ms; 0 when it was not played or ended. */
    public Long getPlayHistoryPosition(String filmId, Long stageIndex) {
        DownloadDBManager.PlayHistory history = DownloadDBManager.findPlayHistory(UtilBase.getAppContext(), filmId);
        long stage = stageIndex == null ? 0 : stageIndex;
        return history != null && history.mStageIndex == stage ? history.mPosition : 0L;
    }

    /** The movie's URL is set: counts the play. */
    public void onBaseInitialized(Movie movie) {
        PlayUtils.reportPlayCount(context, movie, new VideoBaseInfoReportUtil.PlayExt(
                getController().quality.get(), getController().initPosition.get()));
    }

    /** Reports the failure and shows it, once per play and unless this play was cancelled. */
    public void onError(final int code, int extra, final String msg, Throwable cause) {
        onMain(() -> {
            if (state != STATE_ERROR) {
                state = STATE_ERROR;
                PlayUtils.reportFailed(context, selectedMovie, selectedMovie == null ? null : selectedMovie.getSource(), code);
                tvPlayer.getListener().onPlayError(code, msg);
            }
        });
    }

    /** Hands the URL to the player, unless this play was cancelled. */
    public void playUrl(final String url) {
        onMain(() -> {
            state = STATE_PLAYING;
            tvPlayer.getListener().onPlayUrl(url);
        });
    }

    void showProgress(final String text) {
        onMain(() -> tvPlayer.getListener().onPlayProgress(text));
    }

    /** Runs the task on the main thread unless the current play is cancelled by then. */
    private void onMain(final Runnable task) {
        final Operator op = operator;
        main.post(() -> {
            if (op != null && !op.isCanceled) {
                task.run();
            }
        });
    }

    /** Stops the current play: it is cancelled and the controller is idle. */
    public void reset() {
        disposeAll();
        state = STATE_IDLE;
    }

    /** Cancels the current play (the controller is being let go). */
    public void disposeAll() {
        if (operator != null) {
            operator.isCanceled = true;
        }
    }
}
