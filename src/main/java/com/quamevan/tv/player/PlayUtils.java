/*
 * Static helpers that turn every way of starting playback into one Movie-based call to
 * TvPlayFragment, and forward play-count and failure reports for a Movie to
 * VideoBaseInfoReportUtil. The HomeRecommend and film-id overloads each build a fresh Movie, fill
 * only the fields they have, then delegate to the same Movie overload.
 */
package com.quamevan.tv.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quamevan.player.utils.VideoBaseInfoReportUtil;
import com.quamevan.tv.model.Movie;
import com.quamevan.tv.model.home.HomeRecommend;
import com.wmshua.player.db.film.bean.FilmMain;

public class PlayUtils {
    /**
     * Recommended items always play with both auto-search on empty and auto-switch on error
     * enabled, and the title is copied from the FilmMain name.
     */
    public static void play(Context context, @NonNull HomeRecommend homeRecommend) {
        FilmMain filmMain = homeRecommend.getFilmMain();
        Movie movie = new Movie();
        movie.setFilmMain(filmMain);
        movie.setTitle(filmMain.getName());
        play(context, movie, true, true);
    }

    public static void play(Context context, @NonNull Movie movie, boolean isAutoSearchOnEmpty, boolean isAutoSwitchOnError) {
        TvPlayFragment.play(context,movie, isAutoSearchOnEmpty, isAutoSwitchOnError);
    }

    /**
     * Only film id, stage id and stage index are set on the new Movie; null stage values are
     * passed through unchanged.
     */
    public static void play(Context context, @NonNull String filmId, @Nullable Long stageIndex, @Nullable Long stageId, boolean isAutoSearchOnEmpty, boolean isAutoSwitchOnError) {
        Movie movie = new Movie();
        movie.setFilmId(filmId);
        movie.setStageId(stageId);
        movie.setStageIndex(stageIndex);

        play(context, movie, isAutoSearchOnEmpty, isAutoSwitchOnError);
    }

    public static void reportPlayCount(Context context, Movie movie, VideoBaseInfoReportUtil.PlayExt playExt) {
        // Nothing is reported when either argument is null, so callers need no checks of their
        // own.
        if (movie == null || playExt == null) return;
        VideoBaseInfoReportUtil.reportTj(context, movie.getFilmMain(), movie.getFilmStage(), movie.getName(), playExt, null, null);
    }

    public static void reportFailed(Context context, Movie movie, String sourceType, int errCode) {
        if (movie == null) return;
        // Only the movie is null-checked; sourceType and errCode are passed through as given.
        VideoBaseInfoReportUtil.reportFailed(context, movie.getFilmMain(), movie.getFilmStage(), movie.getName(), sourceType, errCode);
    }
}
