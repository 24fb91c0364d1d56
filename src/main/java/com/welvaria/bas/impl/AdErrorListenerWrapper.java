package com.welvaria.bas.impl;

import com.welvaria.bas.api.AdErrorEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes an error on to every listener added, in the order they were added.
 */
public class AdErrorListenerWrapper implements AdErrorEvent.AdErrorListener {
    private final List<AdErrorEvent.AdErrorListener> listeners = new CopyOnWriteArrayList<>();

    public void add(AdErrorEvent.AdErrorListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onAdError(AdErrorEvent event) {
        for (AdErrorEvent.AdErrorListener listener : listeners) {
            listener.onAdError(event);
        }
    }
}
