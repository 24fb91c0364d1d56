/*
 * The player screen's fragment. It takes the play request left for it (a sticky PlayEvent from
 * play(...), or a sticky PlayVideoEvent from a film list), resolves the movie's source and address
 * from the film database, picks the play controller for it (a download link plays through the
 * download engine, anything else is a site page played through the page parser), and plays the
 * URL the controller hands over in its IjkVideoView. A failure shows its code; when the request
 * allows it the film's next source is tried instead. Around the small player it hosts the video
 * info panel (TvVideoInfoFragment), which gets the keys while it has the focus; the menu key opens
 * TvMenuFragment. Back (handed over by the activity) closes the menu, leaves full screen, or ends
 * the screen. The play position is saved to the play history while playing.
 */
package com.quamevan.tv.player;

import android.content.Context;
import android.databinding.Observable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.plugins.NewVideoInfo;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.tv.R;
import com.quamevan.tv.activity.TvPlayerActivity;
import com.quamevan.tv.model.Movie;
import com.quamevan.tv.model.player.TvPlayer;
import com.quamevan.tv.model.player.TvPlayerController;
import com.wmshua.player.db.film.FilmDBUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import tv.danmaku.ijk.media.player.widget.IjkVideoView;

public class TvPlayFragment extends BaseFragment implements TvPlayer.TvPlayerListener, IjkVideoView.Listener {
    /** How often the position is saved and, every BRIGHTNESS_TICKS, the screen's wake lock renewed. */
    private static final long TICK_MS = 10000;
    private static final int BRIGHTNESS_TICKS = 24;

    private final TvPlayerController controller = new TvPlayerController();
    private final TvPlayer tvPlayer = new TvPlayer(controller, this);
    private final Set<Long> triedSources = new HashSet<>();
    private final Handler handler = new Handler();
    private PlayEvent event;
    private PlayController playController;
    private Disposable resolving;
    private TvVideoInfoFragment infoFragment;
    private TvMenuFragment menuFragment;
    private IjkVideoView videoView;
    private View wrapper;
    private View infoContainer;
    private TextView titleView;
    private TextView statusView;
    private TextView addressView;
    private boolean prepared;
    private int ticks;

    /** Opens the player screen and leaves the request for it. */
    public static void play(Context context, Movie movie, boolean isAutoSearchOnEmpty, boolean isAutoSwitchOnError) {
        play(context, movie, isAutoSearchOnEmpty, isAutoSwitchOnError, true, true);
    }

    /**
     * startActivity opens the player screen. sticky leaves the request for the player screen that
     * starts next; otherwise the running player switches to it.
     */
    public static void play(Context context, Movie movie, boolean isAutoSearchOnEmpty, boolean isAutoSwitchOnError, boolean startActivity, boolean sticky) {
        PlayEvent event = new PlayEvent(movie, isAutoSearchOnEmpty, isAutoSwitchOnError);
        if (sticky) {
            EventBus.getDefault().postSticky(event);
        } else {
            EventBus.getDefault().post(event);
        }
        if (startActivity) {
            UtilBase.startActivity(context, UtilBase.getPlayActivityClass());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root sees every key before the focused view, so the info panel and the menu key
        // are served first.
        FrameLayout root = new FrameLayout(inflater.getContext()) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                return onKey(event) || super.dispatchKeyEvent(event);
            }
        };
        inflater.inflate(R.layout.fragment_tv_play, root, true);
        wrapper = root.findViewById(R.id.tv_player_wrapper);
        infoContainer = root.findViewById(R.id.tv_player_info);
        videoView = root.findViewById(R.id.tv_player_video);
        titleView = root.findViewById(R.id.tv_player_title);
        statusView = root.findViewById(R.id.tv_player_status);
        addressView = root.findViewById(R.id.tv_player_address);
        videoView.setListener(this);
        Observable.OnPropertyChangedCallback layout = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                handler.post(TvPlayFragment.this::applyLayout);
            }
        };
        for (Observable field : new Observable[]{controller.playerWidth, controller.playerHeight, controller.playerPadding,
                controller.ifShowRelated, controller.video_url, controller.ifShowAddress}) {
            field.addOnPropertyChangedCallback(layout);
        }
        applyLayout();
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wrapper.requestFocus();
        registerEventBus();
        PlayEvent request = EventBus.getDefault().removeStickyEvent(PlayEvent.class);
        PlayVideoEvent videoEvent = EventBus.getDefault().removeStickyEvent(PlayVideoEvent.class);
        if (request != null) {
            start(request, null);
        } else if (videoEvent != null) {
            Movie movie = new Movie();
            movie.setFilmId(videoEvent.filmId);
            movie.setStageId(videoEvent.stageId);
            movie.setStageIndex(videoEvent.stageIndex);
            movie.setSource(videoEvent.source);
            start(new PlayEvent(movie, videoEvent.isAutoSearchOnEmpty, true), videoEvent.realFilmId);
        } else {
            showError(PlayController.E_CODE_NO_FILM, TextUtil.getString(R.string.play_film_not_found));
        }
    }

    /**
     * A request to switch what plays (it closes the menu); a sticky one is left for the player
     * screen starting next. Another source of the film that plays keeps its episode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayEvent(PlayEvent request) {
        if (EventBus.getDefault().getStickyEvent(PlayEvent.class) == request) {
            return;
        }
        Movie playing = controller.selectedMovie.get();
        Movie movie = request.getMovie();
        if (playing != null && movie.getStageIndex() == null && movie.getStageId() != null
                && playing.getFilmId().equals(movie.getFilmId())) {
            movie.setStageIndex(playing.getStageIndex());
        }
        if (menuFragment != null) {
            hideMenu();
        }
        start(request, null);
    }

    private void start(final PlayEvent request, final Long realFilmId) {
        event = request;
        triedSources.clear();
        resolve(() -> {
            Movie movie = request.getMovie();
            if (realFilmId != null && movie.getFilmId() == null) {
                movie.setFilmMain(FilmDBUtil.getFilmMain(UtilBase.getAppContext(), realFilmId));
            }
            PlayController.initVideoUrl(movie, 0);
            return movie.getVideoUrl() == null ? null : movie;
        }, PlayController.E_CODE_NO_FILM, TextUtil.getString(R.string.play_film_not_found));
    }

    /**
     * Stops what plays, finds the movie to play next on an io thread and plays it; when there is
     * none, the error given is shown.
     */
    private void resolve(Callable<Movie> find, final int code, final String message) {
        stopPlaying();
        statusView.setText(R.string.play_loading);
        statusView.setVisibility(View.VISIBLE);
        resolving = Maybe.fromCallable(find).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::playMovie, throwable -> {
                    LogUtil.e(throwable);
                    showError(code, message);
                }, () -> showError(code, message));
    }

    private void playMovie(Movie movie) {
        triedSources.add(movie.getFilmMain().getId());
        titleView.setText(movie.getName());
        controller.video_url.set(movie.getVideoUrl());
        controller.ifShowAddress.set(View.VISIBLE);
        playController = BtVideoPlayController.isDownloadUrl(movie.getVideoUrl())
                ? new BtVideoPlayController(tvPlayer, getContext())
                : new SiteVideoPlayController(tvPlayer, getContext());
        playController.onReceiveEvent(new PlayEvent(movie, event.isAutoSearchOnEmpty(), event.isAutoSwitchOnError()));

        Bundle args = new Bundle();
        args.putString("COMMON_BUNDLE_STR_KEY", movie.getFilmId());
        args.putString("COMMON_BUNDLE_STR_KEY2", movie.getSource());
        args.putLong("COMMON_BUNDLE_STR_KEY3", movie.getStageIndex() == null ? 0 : movie.getStageIndex());
        TvVideoInfoFragment info = new TvVideoInfoFragment();
        info.setArguments(args);
        // The first film opens with the info panel; later ones keep the layout chosen.
        if (infoFragment == null || controller.ifShowRelated.get() == View.VISIBLE) {
            info.showRelated(tvPlayer);
        }
        infoFragment = info;
        getChildFragmentManager().beginTransaction().replace(R.id.tv_player_info, info).commitAllowingStateLoss();
        info.show();
    }

    @Override
    public void onPlayUrl(String url) {
        controller.ifShowAddress.set(View.GONE);
        String quality = controller.quality.get();
        Movie movie = controller.selectedMovie.get();
        titleView.setText(movie == null ? null : quality == null ? movie.getName() : movie.getName() + "  " + quality);
        statusView.setText(R.string.play_loading);
        prepared = false;
        videoView.setVideoPath(url);
    }

    @Override
    public void onPlayProgress(String text) {
        statusView.setText(text);
        statusView.setVisibility(View.VISIBLE);
    }

    /**
     * Tries the film's next source when the request says so for this kind of failure (the page
     * gave no stream: isAutoSearchOnEmpty, any other: isAutoSwitchOnError), else shows it.
     */
    @Override
    public void onPlayError(int code, String message) {
        final Movie failed = controller.selectedMovie.get();
        boolean empty = code == NewVideoInfo.CODE_OK;
        if (failed == null || event == null || !(empty ? event.isAutoSearchOnEmpty() : event.isAutoSwitchOnError())) {
            showError(code, message);
            return;
        }
        resolve(() -> {
            for (int i = 0; ; i++) {
                Movie next = new Movie();
                next.setFilmId(failed.getFilmId());
                next.setStageIndex(failed.getStageIndex());
                PlayController.initVideoUrl(next, i);
                if (next.getVideoUrl() == null || !triedSources.contains(next.getFilmMain().getId())) {
                    return next.getVideoUrl() == null ? null : next;
                }
            }
        }, code, message);
    }

    private void showError(int code, String message) {
        statusView.setText(TextUtil.getString(R.string.play_error, code, message == null ? "" : message));
        statusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPrepared(IjkVideoView view) {
        prepared = true;
        statusView.setVisibility(View.GONE);
        long position = controller.initPosition.get();
        if (position > 0) {
            view.seekTo((int) position);
        }
        view.start();
        ticks = 0;
        handler.removeCallbacks(tick);
        tick.run();
    }

    /** A film played to its end starts from the beginning next time. */
    @Override
    public void onCompletion(IjkVideoView view) {
        stopTicks(0);
        statusView.setText(R.string.play_completed);
        statusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(IjkVideoView view, int what) {
        stopTicks(-1);
        if (playController != null) {
            playController.onError(PlayController.E_CODE_PLAYER, what, TextUtil.getString(R.string.play_player_error), null);
        }
    }

    /** Saves the position while playing, and keeps the screen's wake lock and brightness up. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (ticks++ % BRIGHTNESS_TICKS == 0) {
                EventBus.getDefault().post(new TvPlayerActivity.Brightness(255));
            }
            saveHistory(videoView.getCurrentPosition());
            handler.postDelayed(this, TICK_MS);
        }
    };

    /** Stops the ticks and saves position (-1: where the player is), once after playing. */
    private void stopTicks(long position) {
        handler.removeCallbacks(tick);
        if (prepared) {
            saveHistory(position < 0 ? videoView.getCurrentPosition() : position);
        }
        prepared = false;
    }

    private void saveHistory(long position) {
        Movie movie = controller.selectedMovie.get();
        if (movie == null || movie.getFilmMain() == null) {
            return;
        }
        DownloadDBManager.PlayHistory history = new DownloadDBManager.PlayHistory();
        history.mFilmId = movie.getFilmId();
        history.mFilmAutoId = movie.getFilmMain().getId();
        history.mName = movie.getName();
        history.mImgUrl = movie.getFilmMain().getImageurl();
        history.mStageIndex = movie.getStageIndex() == null ? 0 : movie.getStageIndex();
        history.mStageName = movie.getFilmStage() == null ? null : movie.getFilmStage().getName();
        history.mPosition = position;
        history.mDuration = videoView.getDuration();
        DownloadDBManager.savePlayHistory(UtilBase.getAppContext(), history);
    }

    /** Keys inside the screen: the menu key, then the info panel while it has the focus. */
    private boolean onKey(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (menuFragment == null) {
                    showMenu();
                } else {
                    hideMenu();
                }
            }
            return true;
        }
        TvPlayerHandler panel = infoFragment;
        return menuFragment == null && panel != null && panel.isHandling() && panel.handleKeyEvent(event, tvPlayer);
    }

    /** Back, handed over by the activity (down and up). */
    public boolean dispatchKeyEvent(@Nullable KeyEvent event) {
        if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (menuFragment != null) {
            hideMenu();
        } else if (infoFragment != null && controller.ifShowRelated.get() != View.VISIBLE) {
            infoFragment.showRelated(tvPlayer);
            wrapper.requestFocus();
        } else {
            finish();
        }
        return true;
    }

    private void showMenu() {
        Movie movie = controller.selectedMovie.get();
        if (movie == null || movie.getFilmMain() == null) {
            return;
        }
        menuFragment = TvMenuFragment.newInstance(movie);
        getChildFragmentManager().beginTransaction().replace(R.id.tv_player_menu, menuFragment).commitNowAllowingStateLoss();
    }

    private void hideMenu() {
        getChildFragmentManager().beginTransaction().remove(menuFragment).commitNowAllowingStateLoss();
        menuFragment = null;
        wrapper.requestFocus();
    }

    private void applyLayout() {
        ViewGroup.LayoutParams lp = wrapper.getLayoutParams();
        lp.width = controller.playerWidth.get();
        lp.height = controller.playerHeight.get();
        wrapper.setLayoutParams(lp);
        int padding = controller.playerPadding.get();
        wrapper.setPadding(padding, padding, padding, padding);
        infoContainer.setVisibility(controller.ifShowRelated.get());
        if (controller.ifShowRelated.get() != View.VISIBLE && menuFragment == null) {
            // The focus may have been in the info panel that is hidden now.
            wrapper.requestFocus();
        }
        addressView.setText(controller.video_url.get());
        addressView.setVisibility(controller.ifShowAddress.get());
    }

    /** Saves where the film is, then stops the player and the controller. */
    private void stopPlaying() {
        stopTicks(-1);
        videoView.stopPlayback();
        if (resolving != null) {
            resolving.dispose();
        }
        if (playController != null) {
            playController.reset();
            playController.disposeAll();
            playController = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (prepared) {
            handler.removeCallbacks(tick);
            saveHistory(videoView.getCurrentPosition());
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (prepared && !videoView.isPlaying()) {
            videoView.start();
            tick.run();
        }
    }

    /** Lets go of the player before the screen replaces or drops this fragment. */
    public void release() {
        if (videoView != null) {
            stopPlaying();
        }
        if (infoFragment != null) {
            infoFragment.reset();
        }
    }

    @Override
    public void onDestroyView() {
        release();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        unregisterEventBus();
        super.onDestroy();
    }
}
