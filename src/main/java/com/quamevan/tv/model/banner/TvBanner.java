/*
 * A banner card of the home screen (layout item_card_banner_recommend_content).
 */
package com.quamevan.tv.model.banner;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.jepack.fc.model.ListItem;
import com.quamevan.tv.databinding.ItemCardBannerRecommendContentBinding;
import com.quamevan.tv.model.home.HomeRecommend;

/**
 * A banner card of the home list, holding one HomeRecommend that its card layout reads through
 * this item.
 */
public class TvBanner extends ListItem<HomeRecommend> {
    public TvBanner(int type, HomeRecommend data) {
        super(type, data);
    }

    /**
     * The layout's binding must be an ItemCardBannerRecommendContentBinding; a binding of any
     * other layout fails the cast.
     */
    @Override
    public void bind(View view, ViewDataBinding binding) {
        ((ItemCardBannerRecommendContentBinding) binding).setTvBanner(this);
    }
}
