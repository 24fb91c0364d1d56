/*
 * Wraps one AdError, fixed at construction, as an AdErrorEvent; getError returns it unchanged,
 * even if null.
 */
package com.welvaria.bas.impl;

import com.welvaria.bas.api.AdError;
import com.welvaria.bas.api.AdErrorEvent;

/**
 * An error for the error listeners.
 */
public class AdErrorEventImpl implements AdErrorEvent {
    private final AdError error;

    public AdErrorEventImpl(AdError error) {
        this.error = error;
    }

    @Override
    public AdError getError() {
        return error;
    }
}
