/*
 * Binds a layout holding two frame containers, a progress bar and a text view to two list
 * fragments and a fragment manager. Each setter stores its value, ORs a dirty bit into mDirtyFlags
 * and requests a rebind. executeBindings then takes and clears the flags under the lock and calls
 * TVLiveingDataBindingAdapter.setRankingFragment for each container whose inputs changed.
 * Instances come from the static inflate and bind methods, which all end in the tag-checked bind
 * or in DataBindingUtil.
 */
package com.quamevan.tv.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevan.tv.BR;
import com.quamevan.tv.R;
import com.quamevan.tv.live.TVLiveingDataBindingAdapter;
import com.jepack.fc.ListFragment;

public class BindingChooseCha extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 3 and 4 of the bindings array, so views without binding tags can
     * still be found.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final FrameLayout flChooseCategorys;
    @NonNull
    public final FrameLayout flChooseChannels;
    @NonNull
    public final ProgressBar liveChooseChannelLoading;
    @NonNull
    private final ConstraintLayout mboundView0;
    @NonNull
    public final TextView tvTips;

    @Nullable
    private ListFragment mChoChannelFragment;
    @Nullable
    private ListFragment mChoCategoryFragment;
    @Nullable
    private FragmentManager mFragmentManager;
    /**
     * Bits are 1 for the channel fragment, 2 for the category fragment, 4 for the fragment manager
     * and 8 for full invalidation. The value starts with all bits set and is replaced by 8 in the
     * constructor.
     */
    private long mDirtyFlags = -1L;

    public BindingChooseCha(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 tells the base class that no observable fields are watched, which is why
        // onFieldChange always returns false.
        super(bindingComponent, root, 0);
        // Slots 0 to 2 are found by binding tags in the layout, and slots 3 and 4 through
        // sViewsWithIds.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 5, BindingChooseCha.sIncludes, BindingChooseCha.sViewsWithIds);
        this.flChooseCategorys = (FrameLayout) bindings[2];
        // Clears the lookup tag once the view is captured; the progress bar and tips view, found
        // by id, are left untouched.
        this.flChooseCategorys.setTag( null);
        this.flChooseChannels = (FrameLayout) bindings[1];
        this.flChooseChannels.setTag( null);
        this.liveChooseChannelLoading = (ProgressBar) bindings[4];
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag( null);
        this.tvTips = (TextView) bindings[3];
        this.setRootTag(root);
        // Marks everything dirty so the first executeBindings attaches both fragments even if no
        // setter is ever called.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Plain assignment is enough here, since bit 8 alone satisfies both masks in
            // executeBindings.
            this.mDirtyFlags = 8L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a variable id to its typed setter and returns false for ids this layout does not
     * declare. A value of the wrong type fails the cast with ClassCastException.
     */
    @Override
    public boolean setVariable(final int variableId, @Nullable final Object variable) {
        boolean variableSet = true;
        if (BR.choChannelFragment == variableId) {
            this.setChoChannelFragment((ListFragment) variable);
        } else if (BR.choCategoryFragment == variableId) {
            this.setChoCategoryFragment((ListFragment) variable);
        } else if (BR.fragmentManager == variableId) {
            this.setFragmentManager((FragmentManager) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setChoChannelFragment(@Nullable final ListFragment ChoChannelFragment) {
        this.mChoChannelFragment = ChoChannelFragment;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }
        this.notifyPropertyChanged(BR.choChannelFragment);
        super.requestRebind();
    }

    @Nullable
    public ListFragment getChoChannelFragment() {
        return this.mChoChannelFragment;
    }

    public void setChoCategoryFragment(@Nullable final ListFragment ChoCategoryFragment) {
        this.mChoCategoryFragment = ChoCategoryFragment;
        synchronized (this) {
            this.mDirtyFlags |= 2L;
        }
        this.notifyPropertyChanged(BR.choCategoryFragment);
        super.requestRebind();
    }

    @Nullable
    public ListFragment getChoCategoryFragment() {
        return this.mChoCategoryFragment;
    }

    public void setFragmentManager(@Nullable final FragmentManager fragmentManager) {
        this.mFragmentManager = fragmentManager;
        synchronized (this) {
            this.mDirtyFlags |= 4L;
        }
        this.notifyPropertyChanged(BR.fragmentManager);
        super.requestRebind();
    }

    @Nullable
    public FragmentManager getFragmentManager() {
        return this.mFragmentManager;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The snapshot and reset happen under one lock, so a setter that runs at the same time
            // either lands in this pass or sets its bit again for the next.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        final ListFragment choChannelFragment = this.mChoChannelFragment;
        final ListFragment choCategoryFragment = this.mChoCategoryFragment;
        final FragmentManager fragmentManager = this.mFragmentManager;
        // 0xE covers bits 2, 4 and 8. For example, setFragmentManager leaves the flags at 4, and 4
        // & 0xE = 4, so the category container is refreshed.
        final boolean categoryDirty = (dirtyFlags & 0xEL) != 0x0L;
        // 0xD covers bits 1, 4 and 8, so a new manager or a full invalidation refreshes both
        // containers. setChoCategoryFragment alone gives flags of 2, and 2 & 0xD = 0, so the
        // channel container is left alone.
        final boolean channelDirty = (dirtyFlags & 0xDL) != 0x0L;
        if (categoryDirty) {
            TVLiveingDataBindingAdapter.setRankingFragment(this.flChooseCategorys, choCategoryFragment, fragmentManager);
        }
        if (channelDirty) {
            TVLiveingDataBindingAdapter.setRankingFragment(this.flChooseChannels, choChannelFragment, fragmentManager);
        }
    }

    @NonNull
    public static BindingChooseCha inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BindingChooseCha inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot, @Nullable final DataBindingComponent bindingComponent) {
        // Goes through DataBindingUtil, which inflates the layout and hands the view to the
        // matching binding class.
        return DataBindingUtil.<BindingChooseCha>inflate(inflater, R.layout.fragment_live_choose_channel, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static BindingChooseCha inflate(@NonNull final LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BindingChooseCha inflate(@NonNull final LayoutInflater inflater, @Nullable final DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_live_choose_channel, null, false), bindingComponent);
    }

    @NonNull
    public static BindingChooseCha bind(@NonNull final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static BindingChooseCha bind(@NonNull final View view, @Nullable final DataBindingComponent bindingComponent) {
        // The root tag identifies the layout variant; any other view, such as one inflated from a
        // different layout, makes bind throw.
        if ("layout/fragment_live_choose_channel_0".equals(view.getTag())) {
            return new BindingChooseCha(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }

    static {
        sViewsWithIds = new SparseIntArray();
        BindingChooseCha.sViewsWithIds.put(R.id.tv_tips, 3);
        BindingChooseCha.sViewsWithIds.put(R.id.live_choose_channel_loading, 4);
    }
}
