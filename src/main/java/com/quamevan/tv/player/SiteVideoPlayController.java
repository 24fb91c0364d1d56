/*
 * Plays a movie from a site page: on an IO thread it parses the movie's page URL into video info,
 * picks a quality, works out the start position from head, history and tail, and hands the final
 * URL to the base PlayController. Results that need the UI, a skip-head toast or a failure, travel
 * as Step values to the main thread. For one source the stream is routed through a local
 * VideoProxyServer that is rebuilt on each play, falling back to the direct URL if the proxy
 * fails. The static proxy is shared by all instances; reset stops it and cancels the pending
 * parse, while disposeAll only cancels the parse.
 */
package com.quamevan.tv.player;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.plugins.NewVideoInfo;
import com.quamevan.player.common.plugins.PluginMidWareManager;
import com.quamevan.player.common.utils.SettingAttributeUtil;
import com.quamevan.tv.R;
import com.quamevan.tv.model.Movie;
import com.quamevan.tv.model.player.TvPlayer;
import com.quamevan.tv.model.player.TvPlayerController;
import com.me.jpacg.videoproxy.PlayProxyManager;
import com.me.jpacg.videoproxy.VideoProxyServer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.Future;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

public class SiteVideoPlayController extends PlayController {

    /**
     * Starts as a proxy with empty listeners so that reset and applyPlayUrlWithProxy can call stop
     * before any real proxy exists; each proxied play replaces it.
     */
    private static VideoProxyServer proxy = new VideoProxyServer(0, new PlayProxyManager.ProxyListener() {
        @Override
        public void onProxyServerCreated(@NotNull ServerSocket serverSocket) {

        }

        @Override
        public void onProxyError(int errCode, @NotNull String message) {

        }

    });
    /**
     * Built without a Looper argument, so it posts to the thread that created this controller; it
     * is used to delay applying the proxy URL.
     */
    private final Handler handler = new Handler();

    SiteVideoPlayController(@NotNull TvPlayer player, Context context) {
        super(player, context);
    }

    @Override
    public void onReceiveEventImpl(final PlayEvent event) {
        //站点点播
        setSelectedMovie(event.getMovie());

        // The movie is stored here and on the player's controller; nothing plays when there is no
        // TvPlayer.
        if (getTvPlayer() != null) {
            getController().setSelectedMovie(event.getMovie());

            play(getSelectedMovie());
        }
    }

    /**
     * Holds the latest parse subscription so that reset and disposeAll can cancel it.
     */
    private Disposable disposable;

    @Override
    public void play(final Movie movie) {
        state = 2;
        disposable = Observable.create(new ObservableOnSubscribe<Step>() {

            @Override
            public void subscribe(@NonNull final ObservableEmitter<Step> emitter) throws Exception {
                // Runs before parsing, whose input is movie.getVideoUrl().
                initVideoUrl(movie, 0);
                //解析结果
                NewVideoInfo result = null;
                // Locking on the class means only one page parse runs at a time across all
                // instances, even on several IO threads.
                synchronized (SiteVideoPlayController.class) {
                    result = VideoUtil.parserWebPageDefault(movie.getVideoUrl(), movie.getSource());
                }
                Pair<String, String> urlPairs = null;
                // Code 0 counts as success; head and tail extras are stored on the controller
                // before getHeadPos is read below.
                if (result != null && result.getCode() == 0) {
                    pickUpExtra(getController(), result.getExtra());
                    urlPairs = PluginMidWareManager.Companion.filterQuality(result);
                }
                //get play positions
                if (urlPairs != null) {
                    // The pair's first value is the quality label stored on the controller; the
                    // second is the URL to play.
                    getController().setQuality(urlPairs.getFirst());

                    Long headPos = getController().getHeadPos();
                    Long playHistoryPos = getPlayHistoryPosition(movie.getFilmId(), movie.getStageIndex());
                    // One source name is played through the local proxy; every other source has
                    // its URL applied directly.
                    if (movie.getSource().equals("风驰视频")) {
                        applyPlayUrlWithProxy(urlPairs.getSecond(), headPos, playHistoryPos, getController().getTailPos());
                    } else {
                        applyPlayUrl(urlPairs.getSecond(), headPos, playHistoryPos, getController().getTailPos());
                    }

                    //通知跳片头
                    if (headPos > 0) {
                        if (playHistoryPos <= 0 &&
                                SettingAttributeUtil.getIsSkipOverHeadAndTailAuto()) {
                            emitter.onNext(new Step(Step.INIT_HEAD, headPos));
                        }
                    }
                    onBaseInitialized(movie);
                } else {
                    // A null result and a non-zero code both end here; the FAILED step carries the
                    // result, possibly null, so the main thread can choose the error code.
                    LogUtil.e("解析失败 资源");
                    emitter.onNext(new Step(Step.FAILED, result));
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Step>() {
            @Override
            public void accept(@NonNull Step step) throws Exception {
                // Runs on the main thread; any other step value is ignored.
                switch (step.step) {
                    case Step.INIT_HEAD:
                        ToastUtils.show(TextUtil.getString(R.string.auto_skip_head, TextUtil.formatPlayTime((long) step.data)));
                        break;
                    case Step.FAILED:
                        NewVideoInfo result = null;
                        if (step.data != null && step.data instanceof NewVideoInfo) {
                            result = (NewVideoInfo) step.data;
                        }
                        // Without a parse result, the generic parser code and an empty message are
                        // used; otherwise the parser's own code and its mapped text.
                        onError(result == null ? E_CODE_PARSER_PG_UNKNOWN : result.getCode(), 0, result == null ? "" : PluginMidWareManager.Companion.getErrStr(result.getCode()), null);
                        break;
                }


            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Any exception thrown while parsing or applying the URL arrives here as the
                // generic parser error, with the throwable as its cause.
                onError(E_CODE_PARSER_PG_UNKNOWN, 0, TextUtil.getString(R.string.parser_error), throwable);
            }
        });
    }

    /**
     * Message from the IO thread to the main thread: INIT_HEAD carries the head position as a
     * Long, and FAILED carries the NewVideoInfo or null.
     */
    class Step {
        public static final int INIT_HEAD = 1;
        public static final int FAILED = 2;
        int step;
        Object data;

        public Step(int step, Object data) {
            this.step = step;
            this.data = data;
        }
    }

    /**
     * Stops all listed play proxies and the current one before building a new server. Once it is
     * created, playback waits 500 ms, then uses the proxy's local m3u8 URL if the socket is still
     * open; a closed socket or a proxy error falls back to the original videoUrl.
     */
    public void applyPlayUrlWithProxy(final String videoUrl, final Long head, final Long historyPos, final Long tail) {
        PlayProxyManager.Companion.stopPlayProxies();
        proxy.stop();
        proxy = new VideoProxyServer(0, new PlayProxyManager.ProxyListener() {
            @Override
            public void onProxyServerCreated(@NotNull ServerSocket server) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!server.isClosed()) {
                            // Runs on the handler's thread after the delay, and reads the port the
                            // server actually bound.
                            applyPlayUrl("http://127.0.0.1:" + server.getLocalPort() + "/hello/index.m3u8", head, historyPos, tail);
                        } else {
                            onProxyError(1002, "");
                        }
                    }
                }, 500);
            }

            @Override
            public void onProxyError(int errCode, @NotNull String message) {
                // 代理有可能执行失败，这时我们用原生的videoUrl 直接放
                applyPlayUrl(videoUrl, head, historyPos, tail);
            }
        });
        proxy.setPlayUrl(videoUrl);
        // Only a non-null future from start is added to the shared play-proxy list.
        synchronized (this) {
            Future future = proxy.start(PlayProxyManager.Companion.getPlayProxyService());
            if (future != null) {
                PlayProxyManager.Companion.getPlayProxies().add(future);
            }
        }
    }

    private void applyPlayUrl(String url, Long head, Long historyPos, Long tail) {
        // Clears the shown address and hides it before the new URL is applied.
        getController().video_url.set("");
        getController().ifShowAddress.set(View.GONE);
        // Example: history 0, head 90000, auto-skip on, tail 1200000 gives playPos 90000. With
        // history 1198000 and the same tail, 1198000 > 1195000, so playback restarts at the head
        // (90000), or at 0 when there is no head.
        long playPos = historyPos;
        if (historyPos <= 0) {
            if (head != null && head > 0 &&
                    SettingAttributeUtil.getIsSkipOverHeadAndTailAuto()) {
                playPos = head;
            }
        }
        if (tail != null && tail > 0 && playPos > tail - 5000) {
            playPos = head != null && head > 0 ? head : 0;
        }

        // When the operator is missing or canceled, nothing is set or played, so a parse that
        // finishes after a cancel has no effect.
        if (getOperator() != null && !getOperator().getIsCanceled()) {
            getController().initPosition.set(playPos);
            // The URL goes through pullAwayConcat together with the path of play.concat in the
            // app's files directory before playUrl.
            playUrl(PluginMidWareManager.Companion.pullAwayConcat(url, UtilBase.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "play.concat"));
        }
    }

    @Override
    public void reset() {
        // Stops the shared proxy as well as the parse; disposeAll leaves the proxy running.
        super.reset();
        proxy.stop();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void disposeAll() {
        super.disposeAll();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Only HashMap extras are used; anything else leaves the controller's heads and tails
     * unchanged.
     */
    private void pickUpExtra(TvPlayerController controller, Object extra) {
        if (extra instanceof HashMap) {
            controller.setHeads(PluginMidWareManager.Companion.pickUpHeadExtra((HashMap) extra));
            controller.setTails(PluginMidWareManager.Companion.pickUpTailExtra((HashMap) extra));
        }
    }
}
