package com.welvaria.bas.impl;

/**
 * A loaded ad: the manager that plays and tracks it.
 */
public class AdManagerLoadedEventImpl {
    private final AdMangerImpl adManager;

    public AdManagerLoadedEventImpl(AdMangerImpl adManager) {
        this.adManager = adManager;
    }

    public AdMangerImpl getAdManager() {
        return adManager;
    }
}
