/*
 * Stand-in for the ad containers the Dangbei ad SDK makes (the SDK and its ad server can't be had
 * here). It never has an ad: opening it reports onFailed to its listener at once, as the SDK does
 * when no ad is to be had, so the app goes on as it then would. It shows nothing.
 */
package com.dangbei.euthenia.ui;

import android.view.ViewGroup;

import com.dangbei.euthenia.manager.OnAdDisplayListener;

public class StandInAdContainer implements IAdContainer {
    private OnAdDisplayListener listener;

    @Override
    public void open() {
        if (listener != null) {
            listener.onFailed(new IllegalStateException("no ad"));
        }
    }

    @Override
    public void openedNoRemove() {
        open();
    }

    @Override
    public void close() {
    }

    @Override
    public void setParentView(ViewGroup parent) {
    }

    @Override
    public boolean isDisplaying() {
        return false;
    }

    @Override
    public boolean isBeforeDisplaying() {
        return false;
    }

    @Override
    public void setOnAdDisplayListener(OnAdDisplayListener listener) {
        this.listener = listener;
    }
}
