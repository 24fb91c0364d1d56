package com.quamevan.player.common.ad.controller;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.quamevan.player.common.ad.util.AdContainer;

/**
 * The splash ad (position "splash"), shown on the start screen. Its callback hears "onAdClosed"
 * when the ad is over, or at once when there is none to show. While the ad is on it takes the
 * keys: back ends it, the others do nothing.
 */
public class SplashAdCtr extends AdBaseController {
    private static SplashAdCtr instance;

    private SplashAdCtr() {
        super("splash");
    }

    public static synchronized SplashAdCtr instance() {
        if (instance == null) {
            instance = new SplashAdCtr();
        }
        return instance;
    }

    public void showAd(Context context, ViewGroup container, AdCallback callback) {
        release();
        AdContainer ad = createContainer();
        setCallback(callback);
        if (ad == null || !ad.createSplashAdContainer(context)) {
            end();
            return;
        }
        ad.setParentView(container);
        ad.open();
    }

    public void onDestroy() {
        AdContainer ad = getContainer();
        if (ad != null) {
            ad.onDestroy();
        }
        release();
    }

    public void onPause() {
        AdContainer ad = getContainer();
        if (ad != null) {
            ad.onPause();
        }
    }

    public void onResume() {
        AdContainer ad = getContainer();
        if (ad != null) {
            ad.onResume();
        }
    }

    /** Nothing to do: onPause and onResume already hold and go on with the ad. */
    public void onStart() {
    }

    /** Nothing to do: onPause and onResume already hold and go on with the ad. */
    public void onStop() {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (getContainer() == null) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            end();
        }
        return true;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return getContainer() != null;
    }
}
