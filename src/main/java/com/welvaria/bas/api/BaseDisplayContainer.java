package com.welvaria.bas.api;

import android.view.ViewGroup;

/**
 * The view an ad is shown in.
 */
public interface BaseDisplayContainer {
    ViewGroup getAdContainer();
}
