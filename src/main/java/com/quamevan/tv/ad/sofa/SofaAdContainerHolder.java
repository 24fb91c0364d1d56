package com.quamevan.tv.ad.sofa;

import android.content.Context;

import com.quamevan.player.common.ad.AdInfo;
import com.quamevan.player.common.ad.util.AdContainer;
import com.quamevan.player.common.ad.util.AdContainerHolder;
import com.welvaria.bas.util.NetworkUtils;

/**
 * The Sofa ads ("SOFA" in AdManager.adMap), served through the bundled VAST SDK
 * (com.welvaria.bas) by SofaAdContainer.
 */
public class SofaAdContainerHolder extends AdContainerHolder {
    @Override
    public AdContainer create(AdInfo info) {
        return new SofaAdContainer(info);
    }

    /** The SDK asks for the network state through the app. */
    @Override
    public void load(Context context) {
        NetworkUtils.init(context);
    }
}
