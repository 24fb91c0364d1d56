/*
 * A recommendation page of the home screen. The home page holds the button list (latest-played
 * film, favourites, play history, live TV, filter) above a row of banners; the other page is a
 * grid of small recommendation cards that grows page by page. Choosing a card plays its film.
 */
package com.quamevan.tv.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jepack.fc.DataLoader;
import com.jepack.fc.ListControllerDefault;
import com.jepack.fc.ListFragment;
import com.jepack.fc.OnItemSelectedListener;
import com.jepack.fc.TypeInfo;
import com.jepack.fc.model.ListItem;
import com.jepack.fc.util.AutoLayoutManager;
import com.quamevan.player.BaseFragment;
import com.quamevan.tv.R;
import com.quamevan.tv.activity.FilterActivity;
import com.quamevan.tv.activity.MyFavoriteTVActivity;
import com.quamevan.tv.activity.PlayHistoryTVActivity;
import com.quamevan.tv.activity.TvLiveActivity;
import com.quamevan.tv.databinding.HomeButtonListBinding;
import com.quamevan.tv.model.banner.TvBanner;
import com.quamevan.tv.model.OnePageLoader;
import com.quamevan.tv.model.TextItem;
import com.quamevan.tv.model.home.HomeLatestRecommend;
import com.quamevan.tv.model.home.HomeRecommend;
import com.quamevan.tv.model.home.HomeRecommendItem;
import com.quamevan.tv.model.home.TvHomeDataBindingAdapter;
import com.quamevan.tv.player.PlayUtils;

import java.util.Arrays;
import java.util.List;

/**
 * The home flag chooses the page, and latestHistory must be set before onViewCreated runs; if it
 * is still null there, even the home page hides its buttons and shows only the banners.
 */
public class HomeRecommendFragment extends BaseFragment {
    private static final String ARG_HOME = "home";
    /**
     * BANNERS rows are loaded once for the banner row, CARDS_PAGE rows per page for the card grid,
     * and CARD_COLUMNS is the span size the grid loader reports.
     */
    private static final int BANNERS = 6;
    private static final int CARDS_PAGE = 24;
    private static final int CARD_COLUMNS = 4;
    /**
     * Both lists share this one static listener, which casts the item data to HomeRecommend; that
     * holds because TvBanner and HomeRecommendItem are each built around a HomeRecommend row.
     */
    private static final OnItemSelectedListener PLAY = (view, item, position) ->
            PlayUtils.play(view.getContext(), (HomeRecommend) item.getData());

    /** The latest-play button of the home page, handed over by HomeViewPaperAdapter. */
    HomeLatestRecommend latestHistory;

    /**
     * The flag is stored in the arguments, which the framework restores when it recreates the
     * fragment; latestHistory is a plain field and is not stored there.
     */
    public static HomeRecommendFragment newInstance(boolean home) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_HOME, home);
        HomeRecommendFragment fragment = new HomeRecommendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is non-null only for fragments made through newInstance.
        boolean home = getArguments().getBoolean(ARG_HOME);
        View buttons = view.findViewById(R.id.buttons);
        if (home && latestHistory != null) {
            // The binding gets the button list, the child fragment manager that hosts it, and the
            // latest-play recommendation.
            HomeButtonListBinding binding = HomeButtonListBinding.bind(buttons);
            binding.setListFragment(buttonList());
            binding.setListFragmentManager(getChildFragmentManager());
            binding.setRecommend(latestHistory);
        } else {
            buttons.setVisibility(View.GONE);
        }
        // If home_cards already holds a fragment, for example one the child manager restored, it
        // is kept and not replaced or reloaded; commitAllowingStateLoss does not throw after the
        // state is saved, but the transaction may then be lost.
        if (getChildFragmentManager().findFragmentById(R.id.home_cards) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.home_cards, home ? bannerList() : cardGrid()).commitAllowingStateLoss();
        }
    }

    private ListFragment buttonList() {
        // The rows are fixed, with the latest-play button first and then the four screen buttons;
        // every row is already a ListItem, so the converter below only casts it.
        final List<Object> rows = Arrays.<Object>asList(latestHistory,
                button(R.string.home_favorite, MyFavoriteTVActivity.class),
                button(R.string.home_history, PlayHistoryTVActivity.class),
                button(R.string.home_live, TvLiveActivity.class),
                button(R.string.home_filter, FilterActivity.class));
        // The loader hands back the same row list every time it is asked.
        ListControllerDefault controller = new ListControllerDefault(new OnePageLoader() {
            @Override
            public List<?> initData() {
                return rows;
            }
        }, (row, position) -> (ListItem) row);
        controller.setOrientation(LinearLayoutManager.HORIZONTAL);
        controller.setItemDivider(0, margin(), 0);
        return ListFragment.newInstance(controller, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextItem button(int title, Class<?> screen) {
        // The item's data is the activity class that the button opens, and its text is the
        // resolved string.
        return new TextItem(TvHomeDataBindingAdapter.TYPE_BUTTON, screen, getString(title));
    }

    private ListFragment bannerList() {
        // Only one page of BANNERS recommendations loads, because this loader is not paged; each
        // row is wrapped as a type 0 banner.
        ListControllerDefault controller = new ListControllerDefault(recommends(BANNERS, false, 1),
                (row, position) -> new TvBanner(0, (HomeRecommend) row));
        controller.setOrientation(LinearLayoutManager.HORIZONTAL);
        controller.setItemDivider(0, margin(), 0);
        // Type 0 has to match the type the converter gives each item, or PLAY and the banner
        // layout are not used.
        controller.addTypeInfo(new TypeInfo(0, PLAY, R.layout.item_card_banner_recommend_content));
        return ListFragment.newInstance(controller, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private ListFragment cardGrid() {
        // This list is paged at CARDS_PAGE rows and reports CARD_COLUMNS as its span size.
        ListControllerDefault controller = new ListControllerDefault(recommends(CARDS_PAGE, true, CARD_COLUMNS),
                (row, position) -> new HomeRecommendItem(0, (HomeRecommend) row));
        controller.setItemDivider(0, margin(), margin());
        controller.addTypeInfo(new TypeInfo(0, PLAY, R.layout.item_card_small_recommend_content));
        // The layout manager is built with the controller's span size, so the grid has four
        // columns when the loader reports CARD_COLUMNS.
        controller.setLayoutManager(new AutoLayoutManager(getContext(), controller.getSpanSize()));
        return ListFragment.newInstance(controller, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** Recommendations, limit a page; further pages only when paged. */
    private DataLoader recommends(final int limit, final boolean paged, final int spanSize) {
        // getContext() is called at once, while the fragment is attached (within onViewCreated),
        // so it is not null here.
        final Context app = getContext().getApplicationContext();
        return new DataLoader() {
            @Override
            public List<?> initData() {
                // The first page always starts at offset 0.
                return HomeRecommend.load(app, 0, limit);
            }

            @Override
            public List<?> loadMore(int page, Object lastItem) {
                // The offset is page times limit; for page 2 of the grid that is 2 × 24 = 48, so
                // rows 48 to 71 are asked for. The unpaged banner loader returns null instead.
                return paged ? HomeRecommend.load(app, page * limit, limit) : null;
            }

            @Override
            public int getSpanSize() {
                return spanSize;
            }
        };
    }

    private int margin() {
        // getDimension returns pixels as a float, and the cast drops the fraction, so 12.75
        // becomes 12.
        return (int) getResources().getDimension(R.dimen.home_card_common_margin);
    }
}
