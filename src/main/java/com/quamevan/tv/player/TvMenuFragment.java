/*
 * The player's menu (remote's menu key): a drop-down of the playing film's sources (choosing one
 * switches the player to it), a favourite check box, and the entry that opens the report-error
 * dialog. Its statics switch the running player to a source and store a favourite.
 */
package com.quamevan.tv.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.widget.Spinner;
import com.quamevan.player.download.MyFavoriteDBManager;
import com.quamevan.tv.R;
import com.quamevan.tv.model.Movie;
import com.wmshua.player.db.film.FilmDBUtil;


import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * movie is set only through newInstance and not kept in arguments, so an instance rebuilt by the
 * framework has a null movie and onViewCreated shows an inert menu.
 */
public class TvMenuFragment extends BaseFragment {
    private Movie movie;
    /**
     * Pending load of the source list; disposed in onDestroyView so the result never reaches a
     * spinner whose view is gone.
     */
    private Disposable loading;

    /** The menu of the movie that plays. */
    static TvMenuFragment newInstance(Movie movie) {
        TvMenuFragment fragment = new TvMenuFragment();
        fragment.movie = movie;
        return fragment;
    }

    /** Switches the running player to this source of its film (episode). */
    public static void play(Context context, FilmDBUtil.SourceInfo info, boolean isAutoSwitchOnError) {
        // The new Movie carries only the film and the episode id; the call posts a plain,
        // non-sticky request with auto search off, which the running TvPlayFragment handles in
        // onPlayEvent without starting a new screen.
        Movie movie = new Movie();
        movie.setFilmMain(info.getFilmMain());
        // A source with no stage leaves stageId unset, so the whole film is requested.
        if (info.getFilmStage() != null) {
            movie.setStageId(info.getFilmStage().getId());
        }
        TvPlayFragment.play(context, movie, false, isAutoSwitchOnError, false, false);
    }

    /** Adds the movie's film to the favourites, or removes it. */
    public static void favorite(boolean favorite, Movie movie) {
        MyFavoriteDBManager manager = new MyFavoriteDBManager(UtilBase.getAppContext());
        if (!favorite) {
            manager.removeFavorite(movie.getFilmId());
            return;
        }
        MyFavoriteDBManager.Favorite entry = new MyFavoriteDBManager.Favorite();
        entry.mFilmId = movie.getFilmId();
        entry.mName = movie.getName();
        // Without a film main record, the auto id and image url keep their defaults.
        if (movie.getFilmMain() != null) {
            entry.mFilmAutoId = movie.getFilmMain().getId();
            entry.mImgUrl = movie.getFilmMain().getImageurl();
        }
        manager.addFavorite(entry);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tv_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (movie == null) {
            return;
        }
        CompoundButton favorite = view.findViewById(R.id.tv_menu_favorite);
        // The box is checked from the database before the listener is attached, so this initial
        // state is not written back as a favourite change.
        favorite.setChecked(new MyFavoriteDBManager(getContext()).findFavorite(movie.getFilmId()) != null);
        // Each toggle writes to the favourites database at once.
        favorite.setOnCheckedChangeListener((button, isChecked) -> favorite(isChecked, movie));
        view.findViewById(R.id.tv_menu_report).setOnClickListener(
                v -> new TvJoinQQGroupDialog().show(getChildFragmentManager(), "report_err"));
        final Spinner spinner = view.findViewById(R.id.tv_menu_source);
        // The spinner takes the focus so that remote keys move through the sources first.
        spinner.requestFocus();
        loading = Single.fromCallable(() -> {
            Long stageIndex = movie.getStageIndex();
            // An episode index above zero lists that episode's sources. For example, index 3 uses
            // getDiffOriginFilmStages with 3. A null or zero index lists the sources of the whole
            // film.
            return stageIndex != null && stageIndex > 0
                    ? FilmDBUtil.getDiffOriginFilmStages(UtilBase.getAppContext(), movie.getFilmId(), stageIndex)
                    : FilmDBUtil.getDiffOriginFilm(UtilBase.getAppContext(), movie.getFilmId());
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(sources ->
                spinner.init(movie.getSource(), sources, new Spinner.OnSpinnerItemListener() {
                    @Override
                    public void onChecked(View sender, int position) {
                        // The drop-down closes first. Picking the source already playing, compared
                        // by source name, does nothing further; any other pick switches with auto
                        // switch on error enabled.
                        spinner.setChecked(false);
                        if (!sources.get(position).getFilmMain().getSource().equals(movie.getSource())) {
                            play(sender.getContext(), sources.get(position), true);
                        }
                    }

                    @Override
                    public String getItemText(Object sender) {
                        // The source name is the item text and is also passed to getDrawable to
                        // pick the icon.
                        return ((FilmDBUtil.SourceInfo) sender).getFilmMain().getSource();
                    }

                    @Override
                    public Drawable getDrawable(Spinner.Location location, String text, int postion) {
                        return VideoUtil.getOriginDrawable(text);
                    }
                }), LogUtil::e);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loading != null) {
            // This stops a load still in progress from calling spinner.init after the view is
            // destroyed.
            loading.dispose();
        }
    }
}
