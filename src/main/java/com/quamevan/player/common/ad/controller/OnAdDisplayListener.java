package com.quamevan.player.common.ad.controller;

/**
 * Hears an ad container's course by name: "onDisplaying", "onTriggered", "ADS_ALL_COMPLETE",
 * "onFinished", "onSkipped", "onClosed", "onTerminated" or "onFailed".
 */
public interface OnAdDisplayListener {
    void doSomething(String method);
}
