/*
 * Binds the player's video info panel (fragment_tv_video_info): the TvVideoInfo variable's
 * observable texts fill six TextViews and the imei line, its isFavorite checks the favourite box,
 * and the sourceListFragment variable is placed into the sources container with the info's
 * fragment manager. The eight observables are local fields 0 to 7 (flags 0x1 to 0x80), info is
 * flag 0x100, sourceListFragment 0x200 and invalidateAll 0x400. The texts are read again when any
 * observable, info or invalidateAll changes; the list is placed when info, the list or
 * invalidateAll changes and both it and the fragment manager are there.
 */
package com.quamevan.tv.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jepack.fc.ListFragment;
import com.quamevan.tv.BR;
import com.quamevan.tv.R;
import com.quamevan.tv.model.player.related.TvVideoInfo;

public class TvVideoInfoBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    private final LinearLayout mboundView0;
    /** Slots 1 to 7: name, score, region, category, actor, detail, imei. */
    @NonNull
    private final TextView[] texts = new TextView[7];
    @NonNull
    public final CheckBox tvInfoFavorite;
    @NonNull
    public final FrameLayout tvInfoSources;

    // variables
    @Nullable
    private TvVideoInfo mInfo;
    @Nullable
    private ListFragment mSourceListFragment;

    // dirty flag
    private long mDirtyFlags = -1;

    public TvVideoInfoBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 8);
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        for (int i = 0; i < texts.length; i++) {
            texts[i] = (TextView) bindings[i + 1];
            texts[i].setTag(null);
        }
        this.tvInfoFavorite = (CheckBox) bindings[8];
        this.tvInfoFavorite.setTag(null);
        this.tvInfoSources = (FrameLayout) bindings[9];
        this.tvInfoSources.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only BR.info and BR.sourceListFragment belong to this layout.
        if (BR.info == variableId) {
            setInfo((TvVideoInfo) variable);
        } else if (BR.sourceListFragment == variableId) {
            setSourceListFragment((ListFragment) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setInfo(@Nullable TvVideoInfo info) {
        this.mInfo = info;
        synchronized (this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(BR.info);
        super.requestRebind();
    }

    @Nullable
    public TvVideoInfo getInfo() {
        return mInfo;
    }

    public void setSourceListFragment(@Nullable ListFragment sourceListFragment) {
        this.mSourceListFragment = sourceListFragment;
        synchronized (this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(BR.sourceListFragment);
        super.requestRebind();
    }

    @Nullable
    public ListFragment getSourceListFragment() {
        return mSourceListFragment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local fields 0 to 7 are the observables registered in executeBindings; field id 0 is
        // their own value changing.
        if (fieldId == 0 && localFieldId >= 0 && localFieldId < 8) {
            synchronized (this) {
                mDirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        TvVideoInfo info = mInfo;
        ListFragment sourceListFragment = mSourceListFragment;

        if ((dirtyFlags & 0x5FFL) != 0) {
            // A null info unregisters the observables and clears the views.
            ObservableField[] fields = info == null ? new ObservableField[7] : new ObservableField[]{
                    info.name, info.score, info.region, info.category, info.actor, info.detail, info.imei};
            for (int i = 0; i < fields.length; i++) {
                updateRegistration(i, fields[i]);
                TextViewBindingAdapter.setText(texts[i], fields[i] == null ? null : (String) fields[i].get());
            }
            ObservableBoolean isFavorite = info == null ? null : info.isFavorite;
            updateRegistration(7, isFavorite);
            CompoundButtonBindingAdapter.setChecked(tvInfoFavorite, isFavorite != null && isFavorite.get());
        }
        if ((dirtyFlags & 0x700L) != 0) {
            FragmentManager fragmentManager = info == null ? null : info.getFragmentManager();
            if (sourceListFragment != null && fragmentManager != null && !sourceListFragment.isAdded()
                    && fragmentManager.findFragmentById(tvInfoSources.getId()) != sourceListFragment) {
                fragmentManager.beginTransaction().replace(tvInfoSources.getId(), sourceListFragment).commitAllowingStateLoss();
            }
        }
    }

    @NonNull
    public static TvVideoInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static TvVideoInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<TvVideoInfoBinding>inflate(inflater, R.layout.fragment_tv_video_info, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static TvVideoInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static TvVideoInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.fragment_tv_video_info, null, false), bindingComponent);
    }

    @NonNull
    public static TvVideoInfoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static TvVideoInfoBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if (!"layout/fragment_tv_video_info_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new TvVideoInfoBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0-6 (0x1L-0x40L): info.name, score, region, category, actor, detail, imei
        flag 7 (0x80L): info.isFavorite
        flag 8 (0x100L): info
        flag 9 (0x200L): sourceListFragment
        flag 10 (0x400L): null
    flag mapping end*/
}
