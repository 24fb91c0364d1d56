/*
 * Binding adapter of the live channel chooser layout: puts a list fragment into its container
 * through the given fragment manager. Bindings call it with nulls before the fragment's values
 * are set; then it does nothing.
 */
package com.quamevan.tv.live;

import android.databinding.BindingAdapter;
import android.support.v4.app.FragmentManager;
import android.widget.FrameLayout;

import com.jepack.fc.ListFragment;

public class TVLiveingDataBindingAdapter {

    @BindingAdapter({"rankingFragment", "fragmentManager"})
    public static void setRankingFragment(FrameLayout container, ListFragment fragment, FragmentManager fm) {
        if (fragment == null || fm == null || fm.findFragmentById(container.getId()) == fragment) {
            return;
        }
        fm.beginTransaction().replace(container.getId(), fragment).commitAllowingStateLoss();
    }
}
