package com.welvaria.bas.api;

/**
 * What an ad request asks for: the app and ad slot at the ad server, and where the ad is shown.
 */
public interface AdRequest {
    void setAppId(int appId);

    int getAppId();

    void setSlot(int slot);

    int getSlot();

    void setAdDisplayContainer(BaseDisplayContainer container);

    BaseDisplayContainer getAdDisplayContainer();
}
