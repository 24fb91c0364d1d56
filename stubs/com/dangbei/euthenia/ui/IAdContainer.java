/*
 * Stand-in for the Dangbei ad SDK's ad container interface (the SDK can't be had here). Only the
 * members the app calls. StandInAdContainer is the one implementation.
 */
package com.dangbei.euthenia.ui;

import android.view.ViewGroup;

import com.dangbei.euthenia.manager.OnAdDisplayListener;

public interface IAdContainer {
    void open();

    void openedNoRemove();

    void close();

    void setParentView(ViewGroup parent);

    boolean isDisplaying();

    boolean isBeforeDisplaying();

    void setOnAdDisplayListener(OnAdDisplayListener listener);
}
