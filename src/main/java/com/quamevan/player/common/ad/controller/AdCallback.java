package com.quamevan.player.common.ad.controller;

import android.support.annotation.Nullable;

/**
 * Told of an ad's course by name (e.g. "onAdClosed"), with any arguments.
 */
public interface AdCallback {
    @Nullable
    Object doSomething(String method, Object... args);
}
