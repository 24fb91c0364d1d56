/*
 * The film ranking of the film database: the channels on the left, the best-scored films on the
 * right (of all channels until a channel is chosen). Choosing a film plays it; a channel without
 * films shows a no-data row. Used as the ranking page of the home screen and by RankingTVActivity.
 */
package com.quamevan.tv.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jepack.fc.ListControllerDefault;
import com.jepack.fc.ListFragment;
import com.jepack.fc.TypeInfo;
import com.quamevan.player.BaseFragment;
import com.quamevan.tv.R;
import com.quamevan.tv.model.OnePageLoader;
import com.quamevan.tv.model.TextItem;
import com.quamevan.tv.player.PlayUtils;
import com.wmshua.player.db.film.FilmDBUtil;
import com.wmshua.player.db.film.bean.Channel;

import java.util.Collections;
import java.util.List;

/**
 * All three row types use item_text_row, but each has its own TypeInfo, so channels, films and the
 * no-data row react differently to a selection.
 */
public class RankingFragment extends BaseFragment {
    private static final int TYPE_CHANNEL = 0;
    private static final int TYPE_FILM = 1;
    private static final int TYPE_NO_DATA = 2;
    /**
     * At most LIMIT films are asked for per ranking.
     */
    private static final int LIMIT = 50;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ranking, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On recreation the child manager already holds the restored lists, so neither list is
        // rebuilt and showRanking(0) does not reset the chosen channel.
        if (getChildFragmentManager().findFragmentById(R.id.ranking_categories) == null) {
            final Context app = getContext().getApplicationContext();
            ListControllerDefault channels = new ListControllerDefault(
                    new OnePageLoader() {
                        @Override
                        public List<?> initData() {
                            // Each channel row is a TextItem that keeps the Channel as its data,
                            // and its selection handler later reads the id from it.
                            return FilmDBUtil.getChannelTabs(app);
                        }
                    },
                    (row, position) -> new TextItem(TYPE_CHANNEL, row, ((Channel) row).getName()));
            channels.addTypeInfo(new TypeInfo(TYPE_CHANNEL, (v, item, position) ->
                    showRanking(((Channel) item.getData()).getId()), R.layout.item_text_row));
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.ranking_categories, ListFragment.newInstance(channels,
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    .commitAllowingStateLoss();
            // Until a channel is chosen, the ranking of all channels is shown.
            showRanking(0);
        }
    }

    /** Shows the ranking of channel channelId (0: of all channels). */
    private void showRanking(final long channelId) {
        final Context app = getContext().getApplicationContext();
        ListControllerDefault films = new ListControllerDefault(new OnePageLoader() {
            @Override
            public List<?> initData() {
                List<FilmDBUtil.FilmInfo> list = FilmDBUtil.getRankingFilms(app, channelId, LIMIT);
                // An empty ranking becomes a single null row, so the converter makes one no-data
                // row instead of showing an empty list.
                return list.isEmpty() ? Collections.singletonList(null) : list;
            }
        }, (row, position) -> {
            FilmDBUtil.FilmInfo film = (FilmDBUtil.FilmInfo) row;
            // position + 1 turns the zero-based position into the rank, so the first film reads as
            // rank 1; a null score is shown as an empty string.
            return film == null ? new TextItem(TYPE_NO_DATA, null, app.getString(R.string.ranking_no_data))
                    : new TextItem(TYPE_FILM, film.film_id, app.getString(R.string.ranking_item, position + 1, film.name,
                    film.score == null ? "" : film.score));
        });
        films.addTypeInfo(new TypeInfo(TYPE_FILM, (v, item, position) ->
                PlayUtils.play(v.getContext(), (String) item.getData(), null, null, true, true), R.layout.item_text_row));
        // The no-data row is registered with no listener of its own.
        films.addTypeInfo(new TypeInfo(TYPE_NO_DATA, null, R.layout.item_text_row));
        // Each call replaces the film list in ranking_films, so choosing another channel drops the
        // previous list and loads the new ranking.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.ranking_films, ListFragment.newInstance(films,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .commitAllowingStateLoss();
    }
}
