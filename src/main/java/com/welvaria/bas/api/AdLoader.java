package com.welvaria.bas.api;

import com.welvaria.bas.impl.AdLoadedListener;

/**
 * Requests ads from the ad server and reports the loaded ad or an error to its listeners.
 */
public interface AdLoader {
    void requestAd(AdRequest request);

    void destroy();

    void addAdLoadedListener(AdLoadedListener listener);

    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);
}
