/*
 * A small recommendation card of the home screen (layout item_card_small_recommend_content).
 */
package com.quamevan.tv.model.home;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.jepack.fc.model.ListItem;
import com.quamevan.tv.databinding.ItemCardSmallRecommend;

/**
 * A small recommendation card of the home list, holding one HomeRecommend.
 */
public class HomeRecommendItem extends ListItem<HomeRecommend> {
    public HomeRecommendItem(int type, HomeRecommend data) {
        super(type, data);
    }

    /**
     * Hands this item to the layout's ItemCardSmallRecommend binding; a binding of any other
     * layout fails the cast.
     */
    @Override
    public void bind(View view, ViewDataBinding binding) {
        ((ItemCardSmallRecommend) binding).setHomeRecommendItem(this);
    }
}
