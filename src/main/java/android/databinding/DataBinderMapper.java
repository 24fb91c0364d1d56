/*
 * What the data-binding compiler generates for this app: maps each binding layout to its binding
 * class, a root tag to its layout, and a BR id to its name.
 */
package android.databinding;

import android.view.View;

import com.quamevan.tv.R;
import com.quamevan.tv.databinding.*;

/**
 * The nine layouts in getLayoutId and getDataBinder are the same set, so a tag that getLayoutId
 * resolves always has a binding class in getDataBinder. The binding class names don't follow the
 * layout names: activity_home binds through HomeNavBinding and fragment_home_nav through
 * HomeNavFgBinding.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 17;

    /**
     * A BR id is its position in this array, and convertBrIdToString reads the array by position.
     * The order must therefore match the BR ids exactly: inserting or removing a name shifts the
     * id of every name after it. For example, id 0 is "_all" and id 2 is "channel".
     */
    private static final String[] BR_NAMES = {
        "_all",
        "categoryFg",
        "channel",
        "choCategoryFragment",
        "choChannelFragment",
        "controller",
        "episode",
        "episodeFragment",
        "filterCategoryListItem",
        "filterRecommendInfoListItem",
        "filterRegionListItem",
        "filterResultInfoListItem",
        "filterScoreListItem",
        "filterYearListItem",
        "filteredList",
        "filteredListLayoutManager",
        "fm",
        "fragmentManager",
        "homeButtonListItem",
        "homeChannel",
        "homeLatestPlayButtonListItem",
        "homeLatestRecommend",
        "homeNav",
        "homeRecommendItem",
        "info",
        "infoEpisodeFragment",
        "infoFragment",
        "item",
        "keyBoardLetterListItem",
        "keyBoardNumberListItem",
        "keyDeleteItem",
        "leftCategoryFragment",
        "leftChannelFragment",
        "listAdapter",
        "listFragment",
        "listFragmentManager",
        "listItem",
        "liveCategoryListItem",
        "liveChannelListItem",
        "menuFragment",
        "menuSpinnerListFragment",
        "myFavroiteButtonListItem",
        "operator",
        "playHistoryButtonListItem",
        "rankingCategoryFragment",
        "rankingCategoryListItem",
        "rankingListFragemnt",
        "rankingListFragment",
        "rankingListItem",
        "rankingNoDataItem",
        "recommend",
        "recommendListFragment",
        "relatedEvent",
        "relatedFragment",
        "relatedItem",
        "sdcardButtonListItem",
        "searchAndFilterBtsListItem",
        "searchHislistItem",
        "searchHotlistItem",
        "searchResListItem",
        "searchResultInfoItem",
        "selectedMovie",
        "sourceListFragment",
        "title",
        "tvAdapter",
        "tvBanner",
        "tvIndicator",
        "tvLayoutManager",
        "tvMenu",
        "tvMenuCheckBox",
        "tvMenuFg",
        "tvMenuSpinner",
        "tvMenuSpinnerItem",
        "tvPlayer",
        "tvPlayerListener",
        "visibility"
    };

    /**
     * Each case hands the inflated root view and the component to the static bind method of that
     * layout's binding class. Any layout id not listed falls out of the switch and gets null,
     * which callers read as "not a binding layout".
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_home:
                return HomeNavBinding.bind(view, bindingComponent);
            case R.layout.fragment_home_nav:
                return HomeNavFgBinding.bind(view, bindingComponent);
            case R.layout.fragment_home_button_list:
                return HomeButtonListBinding.bind(view, bindingComponent);
            case R.layout.fragment_live_choose_channel:
                return BindingChooseCha.bind(view, bindingComponent);
            case R.layout.item_card_banner_recommend_content:
                return ItemCardBannerRecommendContentBinding.bind(view, bindingComponent);
            case R.layout.item_card_small_recommend_content:
                return ItemCardSmallRecommend.bind(view, bindingComponent);
            case R.layout.fragment_channel:
                return TvChannelFgBinding.bind(view, bindingComponent);
            case R.layout.fragment_tv_video_info:
                return TvVideoInfoBinding.bind(view, bindingComponent);
            case R.layout.fragment_tv_video_synopsis:
                return TvVideoSynopsisBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * Always null, whatever the layout id: none of these layouts gets a binding when it is bound
     * from several root views.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * The tag has the form "layout/<layout name>_0". For example, "layout/fragment_channel_0"
     * gives R.layout.fragment_channel, while "layout/fragment_channel_1" or any unknown tag gives
     * 0, which is never a resource id.
     */
    int getLayoutId(String tag) {
        // A switch on a null String throws NullPointerException, so a view without a tag is caught
        // here and answered with 0.
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_home_0":
                return R.layout.activity_home;
            case "layout/fragment_home_nav_0":
                return R.layout.fragment_home_nav;
            case "layout/fragment_home_button_list_0":
                return R.layout.fragment_home_button_list;
            case "layout/fragment_live_choose_channel_0":
                return R.layout.fragment_live_choose_channel;
            case "layout/item_card_banner_recommend_content_0":
                return R.layout.item_card_banner_recommend_content;
            case "layout/item_card_small_recommend_content_0":
                return R.layout.item_card_small_recommend_content;
            case "layout/fragment_channel_0":
                return R.layout.fragment_channel;
            case "layout/fragment_tv_video_info_0":
                return R.layout.fragment_tv_video_info;
            case "layout/fragment_tv_video_synopsis_0":
                return R.layout.fragment_tv_video_synopsis;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        // Checking the bounds first turns an out-of-range id (negative, or at or past the array
        // length) into null instead of ArrayIndexOutOfBoundsException. For example, id 1 gives
        // "categoryFg" and id -1 gives null.
        return id < 0 || id >= BR_NAMES.length ? null : BR_NAMES[id];
    }
}
