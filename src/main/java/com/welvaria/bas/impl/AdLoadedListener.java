package com.welvaria.bas.impl;

/**
 * Hears that an ad was loaded; the event holds the manager that plays it.
 */
public interface AdLoadedListener {
    void onAdsManagerLoaded(AdManagerLoadedEventImpl event);
}
