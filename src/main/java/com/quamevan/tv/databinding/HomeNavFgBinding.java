/*
 * Binds the home navigation fragment layout: it finds the layout's nine views once, exposes most
 * of them as fields, and keeps one TextView showing the shared GlobalData.time string. The long
 * mDirtyFlags records what must be refreshed: invalidateAll sets bit 0x4, and a change to the
 * observed time field sets bit 0x1. executeBindings copies and clears these bits under the same
 * lock, then reapplies the text when either bit is set. Every static inflate and bind overload
 * ends in the constructor, which queues the first full rebind.
 */
package com.quamevan.tv.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevan.tv.BR;
import com.quamevan.tv.R;
import com.quamevan.tv.model.GlobalData;
import com.quamevan.tv.model.home.HomeNav;
import com.quamevan.tv.widget.NoKeyBlockViewPaper;
import com.quamevan.tv.widget.TvTabLayout;

public class HomeNavFgBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps layout view ids to slots in the array returned by mapBindings. Slots 0 and 1, the root
     * and the time view, are not listed here; they are reached through their binding tags, which
     * the constructor then clears.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.status_bar, 2);
        sViewsWithIds.put(R.id.tv_switch_storage_location, 3);
        sViewsWithIds.put(R.id.tv_app_name, 4);
        sViewsWithIds.put(R.id.icon, 5);
        sViewsWithIds.put(R.id.tv_home_search_bar, 6);
        sViewsWithIds.put(R.id.home_tab_nav, 7);
        sViewsWithIds.put(R.id.home_view_paper, 8);
    }

    @NonNull
    public final TvTabLayout homeTabNav;
    @NonNull
    public final NoKeyBlockViewPaper homeViewPaper;
    @NonNull
    public final ImageView icon;
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    public final ConstraintLayout statusBar;
    @NonNull
    public final TextView time;
    @NonNull
    public final TextView tvAppName;
    @NonNull
    public final RelativeLayout tvHomeSearchBar;
    @NonNull
    public final TextView tvSwitchStorageLocation;

    // variables
    @Nullable
    private HomeNav mHomeNav;

    // dirty flag
    private long mDirtyFlags = -1;

    public HomeNavFgBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 reserves one observable slot. executeBindings and onFieldChange use it as local
        // field id 0 for GlobalData.time.
        super(bindingComponent, root, 1);
        // 9 is the array size, slots 0 to 8, which matches the highest index put into
        // sViewsWithIds.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.homeTabNav = (TvTabLayout) bindings[7];
        this.homeViewPaper = (NoKeyBlockViewPaper) bindings[8];
        this.icon = (ImageView) bindings[5];
        this.mboundView0 = (RelativeLayout) bindings[0];
        // The tag used to locate this view during mapBindings is cleared, so the view tag is free
        // for other use.
        this.mboundView0.setTag(null);
        this.statusBar = (ConstraintLayout) bindings[2];
        this.time = (TextView) bindings[1];
        this.time.setTag(null);
        this.tvAppName = (TextView) bindings[4];
        this.tvHomeSearchBar = (RelativeLayout) bindings[6];
        this.tvSwitchStorageLocation = (TextView) bindings[3];
        // Stores this binding on the root view so the binding can be found again from that view.
        setRootTag(root);
        // Makes the first executeBindings fill the time text even if GlobalData.time never changes
        // afterwards.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This is a plain assignment, not an OR, because 0x4 alone forces a full recompute:
            // 0x4 & 0x5 is nonzero in executeBindings.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means a rebind is still pending. Because the constructor calls
            // invalidateAll, this returns true until the first executeBindings runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.homeNav is accepted and passed on to setHomeNav. Any other id returns false,
        // which tells the caller the variable does not belong to this layout.
        if (BR.homeNav == variableId) {
            setHomeNav((HomeNav) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setHomeNav(@Nullable HomeNav homeNav) {
        this.mHomeNav = homeNav;
    }

    @Nullable
    public HomeNav getHomeNav() {
        return mHomeNav;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field id 0 is the only registration made in executeBindings, so only it can mark
        // the time text dirty.
        switch (localFieldId) {
            case 0 :
                return onChangeGlobalDataTime((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeGlobalDataTime(ObservableField<String> GlobalDataTime, int fieldId) {
        // Only field id 0 sets bit 0x1. Returning true lets the base class schedule a rebind;
        // returning false leaves the views as they are.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and reset inside the lock, so a change arriving during the rest
            // of this pass sets fresh bits and causes another pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String globalDataTimeGet = null;
        ObservableField<String> globalDataTime = null;

        if ((dirtyFlags & 0x5L) != 0) {



        globalDataTime = GlobalData.time;
        // Registering on every pass keeps slot 0 listening to whatever object GlobalData.time
        // holds now.
        updateRegistration(0, globalDataTime);
        // A null GlobalData.time leaves the string null, which clears the TextView instead of
        // throwing.
        if (globalDataTime != null) {
            // read GlobalData.time.get()
            globalDataTimeGet = globalDataTime.get();
        }
        }
        if ((dirtyFlags & 0x5L) != 0) {

            // Example: after invalidateAll dirtyFlags is 0x4, and 0x4 & 0x5 = 0x4, so the text is
            // set. After a time change it is 0x1, and 0x1 & 0x5 = 0x1, so it is set as well.
            TextViewBindingAdapter.setText(this.time, globalDataTimeGet);
        }
    }

    @NonNull
    public static HomeNavFgBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component; root and attachToRoot are passed through unchanged.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static HomeNavFgBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<HomeNavFgBinding>inflate(inflater, R.layout.fragment_home_nav, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static HomeNavFgBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static HomeNavFgBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, so the returned root view has no parent.
        return bind(inflater.inflate(R.layout.fragment_home_nav, null, false), bindingComponent);
    }
    @NonNull
    public static HomeNavFgBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static HomeNavFgBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The layout's root view carries this tag. Any other view, including one with a null tag,
        // throws here before the constructor would cast mismatched views.
        if (!"layout/fragment_home_nav_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new HomeNavFgBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): GlobalData.time
        flag 2 (0x4L): null
    flag mapping end*/
}
