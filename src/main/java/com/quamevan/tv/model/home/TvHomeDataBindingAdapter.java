/*
 * Binding adapters of the home screen: they place list fragments into their containers and set
 * what selecting an item of the home button list does.
 */
package com.quamevan.tv.model.home;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jepack.fc.ListControllerDefault;
import com.jepack.fc.ListFragment;
import com.jepack.fc.TypeInfo;
import com.quamevan.tv.R;
import com.quamevan.tv.activity.PlayHistoryTVActivity;
import com.wmshua.player.db.film.bean.Channel;

import java.util.List;

public class TvHomeDataBindingAdapter {
    /** View types of the home button list. */
    public static final int TYPE_LATEST = 0;
    public static final int TYPE_BUTTON = 1;

    /**
     * Puts the button list into buttons: the latest-play button plays recommend's film (or opens
     * the play history when there is none), every other button opens its screen.
     */
    public static void setSelectedListener(RelativeLayout buttons, ListFragment listFragment, HomeLatestRecommend recommend,
                                           FragmentManager listFragmentManager) {
        if (listFragment == null || listFragmentManager == null) {
            return;
        }
        ListControllerDefault controller = listFragment.getController();
        controller.addTypeInfo(new TypeInfo(TYPE_LATEST, (view, item, position) -> {
            if (recommend == null || !recommend.play(view.getContext())) {
                view.getContext().startActivity(new Intent(view.getContext(), PlayHistoryTVActivity.class));
            }
        }, R.layout.item_home_latest_button));
        controller.addTypeInfo(new TypeInfo(TYPE_BUTTON, (view, item, position) ->
                view.getContext().startActivity(new Intent(view.getContext(), (Class<?>) item.getData())),
                R.layout.item_home_button));
        if (!listFragment.isAdded()) {
            listFragmentManager.beginTransaction().replace(buttons.getId(), listFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Fills rows with one titled row per channel that has categories, each holding that channel's
     * category list fragment. Runs once, when both values are there.
     */
    public static void setChannels(LinearLayout rows, HomeChannel homeChannel, FragmentManager fragmentManager) {
        if (homeChannel == null || fragmentManager == null || rows.getChildCount() > 0) {
            return;
        }
        List<Channel> channels = homeChannel.getChannels();
        for (int i = 0; i < channels.size(); i++) {
            if (homeChannel.getCategories().get(i).isEmpty()) {
                continue;
            }
            View row = LayoutInflater.from(rows.getContext()).inflate(R.layout.item_home_channel_row, rows, false);
            ((TextView) row.findViewById(R.id.home_channel_name)).setText(channels.get(i).getName());
            ViewGroup container = row.findViewById(R.id.home_channel_categories);
            container.setId(View.generateViewId());
            rows.addView(row);
            fragmentManager.beginTransaction().replace(container.getId(), homeChannel.getFragments().get(i)).commitAllowingStateLoss();
        }
    }
}
