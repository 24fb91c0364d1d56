/*
 * Binds one banner card: a TvBanner variable is followed through its data to filmMain and
 * recommend, and the strings found there fill three TextViews and one image. setTvBanner stores
 * the banner, sets dirty bit 0x1 and requests a rebind; invalidateAll sets bit 0x2.
 * executeBindings reacts to either bit by recomputing every value from the current banner. A null
 * link anywhere in the chain yields null strings instead of an exception, so partly filled data
 * shows empty text. Every inflate or bind path ends in the constructor, which queues the first
 * full bind.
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
import com.quamevan.tv.model.banner.TvBanner;
import com.quamevan.tv.model.home.HomeRecommend;
import com.wmshua.player.db.film.bean.FilmMain;
import com.wmshua.player.db.film.bean.Recommend;

public class ItemCardBannerRecommendContentBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Only home_banner_item_info is looked up by id, in slot 5. Slots 0 to 4 are the bound views,
     * which are reached through their binding tags.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.home_banner_item_info, 5);
    }

    @NonNull
    public final RelativeLayout homeBannerItemInfo;
    @NonNull
    public final RelativeLayout itemCardRecWrapper;
    @NonNull
    private final TextView mboundView3;
    @NonNull
    private final TextView mboundView4;
    @NonNull
    public final TextView tvBannerName;
    @NonNull
    public final ImageView tvHomeImg;

    // variables
    @Nullable
    private TvBanner mTvBanner;

    // dirty flag
    private long mDirtyFlags = -1;

    public ItemCardBannerRecommendContentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 means no observable slots. Nothing inside a TvBanner is observed, so later changes
        // to a banner already set appear only after setTvBanner or invalidateAll is called again.
        super(bindingComponent, root, 0);
        // The array has six slots, 0 to 5, which matches index 5 in sViewsWithIds.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.homeBannerItemInfo = (RelativeLayout) bindings[5];
        this.itemCardRecWrapper = (RelativeLayout) bindings[0];
        // The lookup tags on each bound view are cleared after mapping, so those view tags are
        // free for other use.
        this.itemCardRecWrapper.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.tvBannerName = (TextView) bindings[2];
        this.tvBannerName.setTag(null);
        this.tvHomeImg = (ImageView) bindings[1];
        this.tvHomeImg.setTag(null);
        // Stores this binding on the root view so it can be found again from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 means "recompute everything": 0x2 & 0x3 is nonzero, so the next pass
            // refreshes all four views even when no banner is set.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.tvBanner is accepted and routed to setTvBanner. Other ids return false, so
        // the caller knows this layout does not declare them.
        if (BR.tvBanner == variableId) {
            setTvBanner((TvBanner) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setTvBanner(@Nullable TvBanner tvBanner) {
        // The field is written before the dirty bit is set, so executeBindings, which reads
        // mTvBanner after taking the flags, sees this banner.
        this.mTvBanner = tvBanner;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Reports BR.tvBanner as changed to listeners on this binding. requestRebind then
        // schedules executeBindings to apply the new banner.
        notifyPropertyChanged(BR.tvBanner);
        super.requestRebind();
    }

    @Nullable
    public TvBanner getTvBanner() {
        return mTvBanner;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable is registered, so no field change can require a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a setTvBanner call arriving
            // during this pass sets the bit again and triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The field is read once, so all four views in this pass come from the same banner.
        TvBanner tvBanner = mTvBanner;

        String tvBannerDataRecommendSubtitle = null;
        String tvBannerDataFilmMainName = null;
        String tvBannerDataRecommendBannerImage = null;
        String tvBannerDataRecommendCaption = null;
        HomeRecommend tvBannerData = null;
        FilmMain tvBannerDataFilmMain = null;
        Recommend tvBannerDataRecommend = null;

        // Either bit triggers a full recompute. Example: a new banner gives 0x1 & 0x3 = 1, and
        // invalidateAll gives 0x2 & 0x3 = 2.
        if ((dirtyFlags & 0x3L) != 0) {



                if (tvBanner != null) {
                    // read tvBanner.data
                    tvBannerData = tvBanner.getData();
                }


                // A banner whose data is null leaves filmMain and recommend null, so all four
                // strings stay null.
                if (tvBannerData != null) {
                    // read tvBanner.data.filmMain
                    tvBannerDataFilmMain = tvBannerData.getFilmMain();
                    // read tvBanner.data.recommend
                    tvBannerDataRecommend = tvBannerData.getRecommend();
                }


                // The film name and the recommend strings are resolved independently. For example,
                // with recommend null and filmMain set, only tvBannerName gets text.
                if (tvBannerDataFilmMain != null) {
                    // read tvBanner.data.filmMain.name
                    tvBannerDataFilmMainName = tvBannerDataFilmMain.getName();
                }
                if (tvBannerDataRecommend != null) {
                    // read tvBanner.data.recommend.banner_image
                    tvBannerDataRecommendBannerImage = tvBannerDataRecommend.getBanner_image();
                    // read tvBanner.data.recommend.caption
                    tvBannerDataRecommendCaption = tvBannerDataRecommend.getCaption();
                    // read tvBanner.data.recommend.subtitle
                    tvBannerDataRecommendSubtitle = tvBannerDataRecommend.getSubtitle();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The subtitle goes to mboundView3 and the caption to mboundView4. Null strings clear
            // the text.
            TextViewBindingAdapter.setText(this.mboundView3, tvBannerDataRecommendSubtitle);
            TextViewBindingAdapter.setText(this.mboundView4, tvBannerDataRecommendCaption);
            TextViewBindingAdapter.setText(this.tvBannerName, tvBannerDataFilmMainName);
            // Passes the recommend banner_image URL, the ic_place_holder_h drawable (resolved from
            // the image view's resources on every pass), and a null drawable as the last argument.
            BaseDataBindingAdapter.setImageUrl(this.tvHomeImg, tvBannerDataRecommendBannerImage, getDrawableFromResource(this.tvHomeImg, R.drawable.ic_place_holder_h), null);
        }
    }

    @NonNull
    public static ItemCardBannerRecommendContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component; root and attachToRoot are passed through unchanged.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemCardBannerRecommendContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ItemCardBannerRecommendContentBinding>inflate(inflater, R.layout.item_card_banner_recommend_content, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemCardBannerRecommendContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemCardBannerRecommendContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and unattached, then validates and binds the root view.
        return bind(inflater.inflate(R.layout.item_card_banner_recommend_content, null, false), bindingComponent);
    }
    @NonNull
    public static ItemCardBannerRecommendContentBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemCardBannerRecommendContentBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only the root view of item_card_banner_recommend_content carries this tag. Any other
        // view throws before views could be cast to the wrong types.
        if (!"layout/item_card_banner_recommend_content_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ItemCardBannerRecommendContentBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): tvBanner
        flag 1 (0x2L): null
    flag mapping end*/
}
