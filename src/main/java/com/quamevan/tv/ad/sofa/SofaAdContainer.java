/*
 * Wraps the Sofa VAST SDK as an AdContainer. createSplashAdContainer builds the loader and fills
 * the request, setParentView gives the request its display container, and open sends the request;
 * from then on the SDK's loaded and error callbacks drive the listener. The state lives in loader,
 * parent and manager: manager is non-null only while an ad plays, and isDisplaying, pause, resume
 * and the error guard all test that. close tears down the manager, then the loader, and empties
 * the parent, so a later open reports "onFailed" at once.
 */
package com.quamevan.tv.ad.sofa;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.ad.AdInfo;
import com.quamevan.player.common.ad.util.AdContainer;
import com.welvaria.bas.api.AdErrorEvent;
import com.welvaria.bas.impl.AdLoadedListener;
import com.welvaria.bas.impl.AdLoaderImpl;
import com.welvaria.bas.impl.AdManagerLoadedEventImpl;
import com.welvaria.bas.impl.AdMangerImpl;
import com.welvaria.bas.impl.AdRequestImpl;

/**
 * A Sofa splash ad: opening asks the ad server (AdLoaderImpl) for a VAST ad for the ad's app id and
 * slot, then plays it in the parent view. The listener hears "onDisplaying", then
 * "ADS_ALL_COMPLETE" and "onFinished" after the last ad, or "onFailed" when no ad came (no
 * network, no ad, no answer in time).
 */
public class SofaAdContainer extends AdContainer implements AdLoadedListener, AdErrorEvent.AdErrorListener {
    /**
     * Posts error callbacks onto the main thread, where the rest of this container's state is read
     * and written.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Made once per container; createSplashAdContainer fills in the app id and slot, setParentView
     * the display container, and getSdkAppCode reads the app id back.
     */
    private final AdRequestImpl request = new AdRequestImpl();
    /**
     * Null before createSplashAdContainer and after close; the callbacks test it so that results
     * arriving after close are dropped.
     */
    private AdLoaderImpl loader;
    private ViewGroup parent;
    /**
     * Set when the SDK hands over a loaded ad and cleared when the ads end or on close, so
     * non-null means an ad is playing.
     */
    private AdMangerImpl manager;

    SofaAdContainer(AdInfo info) {
        super(info);
    }

    @Override
    public boolean initPlugin() {
        return true;
    }

    @Override
    public String getSdkName() {
        return "Sofa";
    }

    @Override
    public String getSdkVer() {
        return "1.0";
    }

    @Override
    public int getSdkAppCode() {
        return request.getAppId();
    }

    @Override
    public int getPluginAppCode() {
        return 0;
    }

    /**
     * Must run before open; until then loader is null and open fails at once.
     */
    @Override
    public boolean createSplashAdContainer(Context context) {
        request.setAppId(getAdInfo().getAppId());
        request.setSlot(getAdInfo().getSlot());
        loader = new AdLoaderImpl(context);
        loader.addAdLoadedListener(this);
        loader.addAdErrorListener(this);
        setContainer(loader);
        return true;
    }

    @Override
    public void setParentView(final ViewGroup viewGroup) {
        parent = viewGroup;
        // The SDK takes the display container as a supplier; this one always returns the view
        // given here.
        request.setAdDisplayContainer(() -> viewGroup);
    }

    @Override
    public void open() {
        // Opening before createSplashAdContainer or setParentView, or after close, fails straight
        // away instead of requesting.
        if (loader == null || parent == null) {
            getListener().doSomething("onFailed");
        } else if (manager == null) {
            loader.requestAd(request);
        }
    }

    @Override
    public void onAdsManagerLoaded(AdManagerLoadedEventImpl event) {
        // A load finishing after close is ignored.
        if (loader == null) {
            return;
        }
        manager = event.getAdManager();
        getListener().doSomething("onDisplaying");
        // parent is non-null here because open only sends a request once it is set; a context that
        // is not an Activity is passed to the SDK as null.
        Context context = parent.getContext();
        manager.start(context instanceof Activity ? (Activity) context : null, () -> {
            // manager is cleared before the listener is told, so isDisplaying is already false
            // when it hears completion.
            manager = null;
            getListener().doSomething("ADS_ALL_COMPLETE");
            getListener().doSomething("onFinished");
        });
    }

    /** Errors can come on an HTTP thread. */
    @Override
    public void onAdError(AdErrorEvent event) {
        LogUtil.d("AD_LOG", "Sofa ad error ", event.getError().getErrorCode(), ": ", event.getError().getMessage());
        mainHandler.post(() -> {
            // Checked on the main thread: an error after close (loader null) or while an ad is
            // playing (manager set) is not reported as a failure.
            if (loader != null && manager == null) {
                getListener().doSomething("onFailed");
            }
        });
    }

    @Override
    public void close() {
        // The playing ad is destroyed before its loader; the parent reference is kept, but its
        // views are removed.
        if (manager != null) {
            manager.destroy();
            manager = null;
        }
        if (loader != null) {
            loader.destroy();
            loader = null;
            setContainer(null);
        }
        if (parent != null) {
            parent.removeAllViews();
        }
    }

    @Override
    public boolean isDisplaying() {
        return manager != null;
    }

    @Override
    public void onPause() {
        // Pause and resume only act while an ad is playing.
        if (manager != null) {
            manager.pause();
        }
    }

    @Override
    public void onResume() {
        if (manager != null) {
            manager.resume();
        }
    }
}
