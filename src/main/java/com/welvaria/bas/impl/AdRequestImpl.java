/*
 * Holds the app id, slot and display container that describe one ad request, using plain setters
 * and getters with no validation.
 */
package com.welvaria.bas.impl;

import android.support.annotation.NonNull;

import com.welvaria.bas.api.AdRequest;
import com.welvaria.bas.api.BaseDisplayContainer;

public class AdRequestImpl implements AdRequest {
    private BaseDisplayContainer mAdDisplayContainer;
    private int mAppId;
    /**
     * The slot reads -1 until setSlot is called; the app id starts at 0.
     */
    private int mSlot=-1;

    @Override
    public void setAppId(int pAppId) {
        mAppId=pAppId;
    }

    @Override
    public int getAppId() {
        return mAppId;
    }

    @Override
    public void setSlot(int pSlot) {
        mSlot = pSlot;
    }

    @Override
    public int getSlot() {
        return mSlot;
    }

    @Override
    public void setAdDisplayContainer(@NonNull BaseDisplayContainer adDisplayContainer) {
        mAdDisplayContainer=adDisplayContainer;
    }

    @Override
    public BaseDisplayContainer getAdDisplayContainer() {
        return mAdDisplayContainer;
    }
}
