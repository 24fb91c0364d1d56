/*
 * Stand-in for the Dangbei ad SDK's display listener (the SDK can't be had here): the callbacks
 * the app implements.
 */
package com.dangbei.euthenia.manager;

public interface OnAdDisplayListener {
    void onDisplaying();

    void onFinished();

    void onSkipped();

    void onClosed();

    void onTriggered();

    void onTerminated();

    void onFailed(Throwable throwable);
}
