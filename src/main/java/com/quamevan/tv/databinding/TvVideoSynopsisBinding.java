/*
 * Binds the synopsis screen (fragment_tv_video_synopsis): the TvVideoInfo variable's name, score,
 * region, category, actor and detail fill six TextViews (slots 1 to 6). The fields are read when
 * the info is set (flag 0x1) or on invalidateAll (0x2); later edits inside the info are not
 * watched, so the info is filled before it is set.
 */
package com.quamevan.tv.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.tv.BR;
import com.quamevan.tv.R;
import com.quamevan.tv.model.player.related.TvVideoInfo;

public class TvVideoSynopsisBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    @NonNull
    private final View mboundView0;
    /**
     * texts[i] takes bindings[i + 1], in the same order as the fields array in executeBindings
     * (name, score, region, category, actor, detail); reordering one without the other shows texts
     * in the wrong views.
     */
    @NonNull
    private final TextView[] texts = new TextView[6];

    // variables
    @Nullable
    private TvVideoInfo mInfo;

    // dirty flag
    private long mDirtyFlags = -1;

    public TvVideoSynopsisBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 means no observable local fields, so only setInfo and invalidateAll can mark this
        // binding dirty.
        super(bindingComponent, root, 0);
        // Seven slots: the root in slot 0 and the six TextViews after it.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        // The root is held as a plain View, so its concrete type in the layout does not matter
        // here.
        this.mboundView0 = (View) bindings[0];
        this.mboundView0.setTag(null);
        for (int i = 0; i < texts.length; i++) {
            texts[i] = (TextView) bindings[i + 1];
            texts[i].setTag(null);
        }
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assignment, not OR: 0x2 alone passes the 0x3 check in executeBindings, so earlier
            // bits are not needed.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                // True from construction (flags -1, then 0x2) until the first executeBindings
                // clears them.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only BR.info belongs to this layout.
        if (BR.info == variableId) {
            // Any other id returns false, telling the caller the variable is not part of this
            // layout.
            setInfo((TvVideoInfo) variable);
            return true;
        }
        return false;
    }

    public void setInfo(@Nullable TvVideoInfo info) {
        this.mInfo = info;
        synchronized (this) {
            // OR keeps a pending 0x2 from invalidateAll; setInfo followed by invalidateAll leaves
            // 0x2, which still passes the 0x3 mask.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.info);
        super.requestRebind();
    }

    @Nullable
    public TvVideoInfo getInfo() {
        return mInfo;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable is registered.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Taking and clearing the flags in one locked step means a setInfo racing the update
            // sets a new bit and is handled on the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        TvVideoInfo info = mInfo;
        // Either bit triggers the same full refill; e.g. a lone setInfo leaves 0x1, and 0x1 & 0x3
        // is nonzero.
        if ((dirtyFlags & 0x3L) != 0) {
            // A null info clears the texts.
            ObservableField[] fields = info == null ? new ObservableField[6] : new ObservableField[]{
                    info.name, info.score, info.region, info.category, info.actor, info.detail};
            // With a null info the array is six nulls, so each text is set to null; a single null
            // field in a present info clears only its own view.
            for (int i = 0; i < fields.length; i++) {
                // Each field's value is cast to String, so a field holding another type throws
                // ClassCastException here.
                TextViewBindingAdapter.setText(texts[i], fields[i] == null ? null : (String) fields[i].get());
            }
        }
    }

    @NonNull
    public static TvVideoSynopsisBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static TvVideoSynopsisBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates fragment_tv_video_synopsis and returns its binding through DataBindingUtil,
        // attaching to root only when attachToRoot is true.
        return DataBindingUtil.<TvVideoSynopsisBinding>inflate(inflater, R.layout.fragment_tv_video_synopsis, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static TvVideoSynopsisBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static TvVideoSynopsisBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflated without a parent, then passed to bind, which checks the root's tag.
        return bind(inflater.inflate(R.layout.fragment_tv_video_synopsis, null, false), bindingComponent);
    }

    @NonNull
    public static TvVideoSynopsisBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static TvVideoSynopsisBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view that does not carry this layout's tag is rejected with a RuntimeException rather
        // than bound.
        if (!"layout/fragment_tv_video_synopsis_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new TvVideoSynopsisBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): info
        flag 1 (0x2L): null
    flag mapping end*/
}
