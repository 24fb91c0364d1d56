/*
 * Binds one small recommendation card: a HomeRecommendItem variable is followed through its data
 * to recommend and filmMain, and the resulting strings fill three TextViews and one image view.
 * setHomeRecommendItem stores the item, sets dirty bit 0x1 and requests a rebind; invalidateAll
 * sets bit 0x2. executeBindings clears the flags under a lock and, if either bit was set,
 * recomputes every value from the current item. Each null step in the chain leaves the dependent
 * strings null, so missing data shows blank text instead of failing. Every inflate or bind path
 * ends in the constructor, which queues the first full bind.
 */
package com.quamevan.tv.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.tv.BR;
import com.quamevan.tv.R;
import com.quamevan.tv.model.BaseDataBindingAdapter;
import com.quamevan.tv.model.home.HomeRecommend;
import com.quamevan.tv.model.home.HomeRecommendItem;
import com.wmshua.player.db.film.bean.FilmMain;
import com.wmshua.player.db.film.bean.Recommend;

public class ItemCardSmallRecommend extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Only the divider view is looked up by id, in slot 5. Slots 0 to 4 hold the root, the image
     * and the three texts, found through their binding tags.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.divider, 5);
    }

    @NonNull
    public final View divider;
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final TextView mboundView2;
    @NonNull
    private final TextView mboundView3;
    @NonNull
    private final TextView mboundView4;
    @NonNull
    public final ImageView tvHomeImg;

    // variables
    @Nullable
    private HomeRecommendItem mHomeRecommendItem;

    // dirty flag
    private long mDirtyFlags = -1;

    public ItemCardSmallRecommend(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 means no observable slots. Fields inside the item are not watched, so edits to an
        // item already set show only after setHomeRecommendItem or invalidateAll is called again.
        super(bindingComponent, root, 0);
        // The array has six slots, 0 to 5, which matches index 5 in sViewsWithIds.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.divider = (View) bindings[5];
        this.mboundView0 = (RelativeLayout) bindings[0];
        // The lookup tags on each bound view are cleared after mapping, leaving those view tags
        // free.
        this.mboundView0.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.tvHomeImg = (ImageView) bindings[1];
        this.tvHomeImg.setTag(null);
        // Stores this binding on the root view so it can be found again from that view.
        setRootTag(root);
        // Queues the first pass, which fills all four views even before any item is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is the "recompute everything" bit: 0x2 & 0x3 = 2 is nonzero in executeBindings.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // A nonzero value means a bind is still queued, for example right after construction.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.homeRecommendItem is accepted and routed to setHomeRecommendItem. Any other id
        // returns false.
        if (BR.homeRecommendItem == variableId) {
            setHomeRecommendItem((HomeRecommendItem) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setHomeRecommendItem(@Nullable HomeRecommendItem homeRecommendItem) {
        // The field is assigned before the dirty bit is set, so a pass that sees bit 0x1 also
        // reads this item.
        this.mHomeRecommendItem = homeRecommendItem;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Reports BR.homeRecommendItem as changed to listeners on this binding, then schedules
        // executeBindings through requestRebind.
        notifyPropertyChanged(BR.homeRecommendItem);
        super.requestRebind();
    }

    @Nullable
    public HomeRecommendItem getHomeRecommendItem() {
        return mHomeRecommendItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable is registered, so there is no field change that could need a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared in one locked step, so a setter call during the
            // rest of this pass sets the bit again and leads to another pass rather than being
            // dropped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The field is read once, so all views in this pass come from the same item even if the
        // setter runs concurrently.
        HomeRecommendItem homeRecommendItem = mHomeRecommendItem;

        String homeRecommendItemDataRecommendSubtitle = null;
        HomeRecommend homeRecommendItemData = null;
        FilmMain homeRecommendItemDataFilmMain = null;
        String homeRecommendItemDataRecommendCaption = null;
        String homeRecommendItemDataFilmMainName = null;
        String homeRecommendItemDataRecommendBannerImage = null;
        Recommend homeRecommendItemDataRecommend = null;

        // Example: setting an item gives 0x1 & 0x3 = 1, and invalidateAll gives 0x2 & 0x3 = 2;
        // both are nonzero and recompute all four values.
        if ((dirtyFlags & 0x3L) != 0) {



                // A null item skips every read below, so all strings stay null and the texts are
                // cleared.
                if (homeRecommendItem != null) {
                    // read homeRecommendItem.data
                    homeRecommendItemData = homeRecommendItem.getData();
                }


                // Null data leaves both recommend and filmMain null, so none of the four strings
                // is filled.
                if (homeRecommendItemData != null) {
                    // read homeRecommendItem.data.recommend
                    homeRecommendItemDataRecommend = homeRecommendItemData.getRecommend();
                    // read homeRecommendItem.data.filmMain
                    homeRecommendItemDataFilmMain = homeRecommendItemData.getFilmMain();
                }


                // The recommend strings and the film name are resolved independently. For example,
                // an item with filmMain but no recommend shows only the name in mboundView3.
                if (homeRecommendItemDataRecommend != null) {
                    // read homeRecommendItem.data.recommend.banner_image
                    homeRecommendItemDataRecommendBannerImage = homeRecommendItemDataRecommend.getBanner_image();
                    // read homeRecommendItem.data.recommend.caption
                    homeRecommendItemDataRecommendCaption = homeRecommendItemDataRecommend.getCaption();
                    // read homeRecommendItem.data.recommend.subtitle
                    homeRecommendItemDataRecommendSubtitle = homeRecommendItemDataRecommend.getSubtitle();
                }
                if (homeRecommendItemDataFilmMain != null) {
                    // read homeRecommendItem.data.filmMain.name
                    homeRecommendItemDataFilmMainName = homeRecommendItemDataFilmMain.getName();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The subtitle goes to mboundView2, the film name to mboundView3 and the caption to
            // mboundView4. Null values clear the text.
            TextViewBindingAdapter.setText(this.mboundView2, homeRecommendItemDataRecommendSubtitle);
            TextViewBindingAdapter.setText(this.mboundView3, homeRecommendItemDataFilmMainName);
            TextViewBindingAdapter.setText(this.mboundView4, homeRecommendItemDataRecommendCaption);
            // Passes the recommend banner_image URL with the ic_place_holder_h drawable, which is
            // resolved from the image view's resources on each pass, and null as the last
            // drawable.
            BaseDataBindingAdapter.setImageUrl(this.tvHomeImg, homeRecommendItemDataRecommendBannerImage, getDrawableFromResource(this.tvHomeImg, R.drawable.ic_place_holder_h), null);
        }
    }

    @NonNull
    public static ItemCardSmallRecommend inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component and passes root and attachToRoot through unchanged.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemCardSmallRecommend inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates item_card_small_recommend_content.
        return DataBindingUtil.<ItemCardSmallRecommend>inflate(inflater, R.layout.item_card_small_recommend_content, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemCardSmallRecommend inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemCardSmallRecommend inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and unattached, then validates the root tag in bind.
        return bind(inflater.inflate(R.layout.item_card_small_recommend_content, null, false), bindingComponent);
    }
    @NonNull
    public static ItemCardSmallRecommend bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemCardSmallRecommend bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only the root view of item_card_small_recommend_content carries this tag. Any other
        // view, including one with a null tag, throws before the constructor would cast mismatched
        // views.
        if (!"layout/item_card_small_recommend_content_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemCardSmallRecommend(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): homeRecommendItem
        flag 1 (0x2L): null
    flag mapping end*/
}
