package com.welvaria.bas.api;

/**
 * Carries an ad error to the error listeners.
 */
public interface AdErrorEvent {
    AdError getError();

    interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }
}
