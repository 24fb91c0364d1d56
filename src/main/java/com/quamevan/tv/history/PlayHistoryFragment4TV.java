/*
 * The play-history page: the films played (DownloadDBManager's play history), the latest played
 * first, each with the episode and the position it stopped at; choosing one plays that episode,
 * which the player resumes from there.
 */
package com.quamevan.tv.history;

import android.content.Context;

import com.quamevan.player.common.TextUtil;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.tv.R;

import java.util.ArrayList;
import java.util.List;

public class PlayHistoryFragment4TV extends FilmStoreFragment4TV {
    @Override
    int getTitle() {
        return R.string.lists_history_title;
    }

    @Override
    List<Film> loadFilms(Context context) {
        List<Film> films = new ArrayList<>();
        for (DownloadDBManager.PlayHistory history : DownloadDBManager.getPlayHistoryList(context)) {
            String stage = history.mStageName == null ? "" : history.mStageName;
            films.add(new Film(history.mFilmId, history.mStageIndex > 0 ? history.mStageIndex : null, history.mName,
                    context.getString(R.string.lists_history_position, stage, TextUtil.formatPlayTime(history.mPosition)),
                    history.mImgUrl));
        }
        return films;
    }
}
