package com.quamevan.tv.ad;

import com.quamevan.player.common.ad.AdInfo;
import com.quamevan.player.common.ad.util.AdContainer;
import com.quamevan.player.common.ad.util.AdContainerHolder;

/**
 * The Dangbei ad SDK ("DANGBEI" in AdManager.adMap): its ads are shown by TvAdContainer.
 */
public class DangBeiAdContainerHolder extends AdContainerHolder {
    @Override
    public AdContainer create(AdInfo info) {
        return new TvAdContainer(info);
    }
}
