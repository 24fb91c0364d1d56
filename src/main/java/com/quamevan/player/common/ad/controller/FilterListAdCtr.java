package com.quamevan.player.common.ad.controller;

import android.content.Context;
import android.view.ViewGroup;

import com.quamevan.player.common.ad.util.AdContainer;

/**
 * The ad row of a film list, for the list's ad type. The list adds the row if isEnable(), binds it
 * with setParentView, reports it exposed (the ad is opened then, unless it shows already) and
 * closes it; the callback then hears "onAdClosed" with this controller (and the reason when the
 * list closed it), once, also when the ad ends by itself, so the list can drop the row.
 */
public class FilterListAdCtr extends AdBaseController {
    public FilterListAdCtr(Context context, String adType, AdCallback callback) {
        super(adType);
        AdContainer ad = createContainer();
        if (ad != null && !ad.createListItemAdContainer(context)) {
            release();
        }
        setCallback(callback);
    }

    /** Whether this row has an ad to show. */
    @Override
    public boolean isEnable() {
        return getContainer() != null;
    }

    public void setParentView(ViewGroup row) {
        AdContainer ad = getContainer();
        if (ad != null) {
            ad.setParentView(row);
        }
    }

    public void notifyAdExposure() {
        AdContainer ad = getContainer();
        if (ad != null && !ad.isDisplaying()) {
            ad.open();
        }
    }

    public void closeAd(int reason) {
        end(reason);
    }
}
