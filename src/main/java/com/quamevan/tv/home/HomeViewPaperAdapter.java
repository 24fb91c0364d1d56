/*
 * The pages of the home screen, one per tab: 0 recommendations, 1 home (button list and banners),
 * 2 channel categories, 3 ranking. It also keeps the latest-play button of the home page, which
 * the home screen refreshes from the play history.
 */
package com.quamevan.tv.home;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.tv.model.home.HomeLatestRecommend;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class HomeViewPaperAdapter extends FragmentPagerAdapter {
    private final Fragment[] pages;
    private final HomeLatestRecommend latestHistory = new HomeLatestRecommend();

    public HomeViewPaperAdapter(Context context, FragmentManager fm, int count) {
        super(fm);
        pages = new Fragment[count];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return HomeRecommendFragment.newInstance(false);
            case 1:
                return HomeRecommendFragment.newInstance(true);
            case 2:
                return new ChannelFragment();
            default:
                return new RankingFragment();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment page = (Fragment) super.instantiateItem(container, position);
        if (page instanceof HomeRecommendFragment) {
            ((HomeRecommendFragment) page).latestHistory = latestHistory;
        }
        pages[position] = page;
        return page;
    }

    /**
     * The index-th focusable view of page (null while the page has none); with requestFocus it
     * also takes focus. from, the view focus leaves, does not change the choice.
     */
    public View focusView(int page, int index, View from, boolean requestFocus) {
        View root = page < pages.length && pages[page] != null ? pages[page].getView() : null;
        if (root == null) {
            return null;
        }
        ArrayList<View> focusables = new ArrayList<>();
        root.addFocusables(focusables, View.FOCUS_DOWN);
        if (index >= focusables.size()) {
            return null;
        }
        View view = focusables.get(index);
        if (requestFocus) {
            view.requestFocus();
        }
        return view;
    }

    public HomeLatestRecommend getLastHistoryButton() {
        return latestHistory;
    }

    /** Shows the most recently played film of the play history on button (read off the main thread). */
    public void initLatestHistoryButton(Context context, final HomeLatestRecommend button) {
        final Context app = context.getApplicationContext();
        Maybe.fromCallable(() -> {
            List<DownloadDBManager.PlayHistory> list = DownloadDBManager.getPlayHistoryList(app);
            return list.isEmpty() ? null : list.get(0);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                h -> button.setFilm(h.mFilmId, h.mName, h.mStageIndex > 0 ? h.mStageIndex : null, null),
                t -> LogUtil.e(t),
                () -> button.setFilm(null, null, null, null));
    }
}
