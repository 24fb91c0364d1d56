package com.welvaria.bas.api;

/**
 * An error of the ad SDK, with a code and a text. Codes: 103 no ad in the answer, 400 no answer
 * in time, 403 no network. The kind (e.g. "LOAD") is not kept.
 */
public class AdError extends Exception {
    private final int errorCode;

    public AdError(String errorType, int errorCode, Throwable cause, String message) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
