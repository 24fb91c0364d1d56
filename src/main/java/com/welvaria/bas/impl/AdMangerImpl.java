package com.welvaria.bas.impl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvaria.bas.api.Ad;
import com.welvaria.bas.api.AdRequest;
import com.welvaria.bas.api.BasCacheManager;
import com.welvaria.bas.data.AdBeanVO;
import com.welvaria.bas.data.VASTVO;
import com.welvaria.bas.util.CountDownTimer;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Plays a loaded VAST in the request's display container, one ad after another for its duration
 * (images through the image loader, videos from the media cache when they are in it), while
 * AdTrackImpl sends the trackers. Runs on the main thread.
 */
public class AdMangerImpl {
    private final VASTVO vast;
    private final AdRequest request;
    private final Queue<Ad> queue = new LinkedList<>();
    private AdTrackImpl tracker;
    private CountDownTimer timer;
    private VideoView videoView;
    private Runnable onComplete;

    public AdMangerImpl(VASTVO vast, AdRequest request) {
        this.vast = vast;
        this.request = request;
    }

    /** Starts playing; onComplete runs after the last ad. */
    public void start(Activity activity, Runnable onComplete) {
        this.onComplete = onComplete;
        for (AdBeanVO bean : vast.getAdBeanList()) {
            queue.addAll(bean.getAdDataList());
        }
        tracker = new AdTrackImpl();
        tracker.Start(vast, activity);
        playNext();
    }

    private void playNext() {
        Ad ad = queue.poll();
        if (ad == null) {
            // the tracker goes on by itself to send the last ad's closing trackers
            tracker = null;
            destroy();
            onComplete.run();
            return;
        }
        show(ad);
        timer = new CountDownTimer(ad.getDuration(), 0, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                playNext();
            }
        };
        timer.start();
    }

    private void show(Ad ad) {
        ViewGroup parent = request.getAdDisplayContainer().getAdContainer();
        parent.removeAllViews();
        View view;
        String type = String.valueOf(ad.getMediaType());
        if (type.startsWith("image/")) {
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.getInstance().displayImage(ad.getMediaUrl(), imageView);
            videoView = null;
            view = imageView;
        } else {
            videoView = new VideoView(parent.getContext());
            // a cached playlist would lose its relative segment URLs, so HLS plays from the network
            videoView.setVideoPath(type.equals("application/x-mpegURL") ? ad.getMediaUrl()
                    : BasCacheManager.getInstance().getLocalPath(ad.getMediaUrl()));
            videoView.start();
            view = videoView;
        }
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void pause() {
        if (timer != null) {
            timer.pause();
        }
        if (tracker != null) {
            tracker.pause();
        }
        if (videoView != null) {
            videoView.pause();
        }
    }

    public void resume() {
        if (timer != null) {
            timer.resume();
        }
        if (tracker != null) {
            tracker.resume();
        }
        if (videoView != null) {
            videoView.start();
        }
    }

    /** Stops playing and tracking; the views stay for the container's owner to remove. */
    public void destroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (tracker != null) {
            tracker.cancel();
            tracker = null;
        }
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
    }
}
