/*
 * Binds the home screen layout, which holds nine views, and keeps one text view showing the shared
 * GlobalData.time observable. executeBindings registers a listener on that observable. When it
 * changes, onFieldChange sets a dirty bit, the base class schedules a rebind, and the next pass
 * copies the current string into the time view. The homeNav variable is only stored and read back,
 * and the other views are public fields that callers use directly.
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

public class HomeNavBinding extends ViewDataBinding {
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	/**
	 * Slots 2 to 8 come from these id lookups, and slots 0 and 1 from binding tags.
	 */
	@Nullable
	private static final SparseIntArray sViewsWithIds;
	@NonNull
	public final RelativeLayout homeContainer;
	@NonNull
	public final TvTabLayout homeTabNav;
	@NonNull
	public final NoKeyBlockViewPaper homeViewPaper;
	@NonNull
	public final ImageView icon;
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

	@Nullable
	private HomeNav mHomeNav;
	/**
	 * Bits are 1 for a change in the time observable and 4 for full invalidation.
	 */
	private long mDirtyFlags = -1L;

	public HomeNavBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		// The 1 reserves one observed-field slot, used for GlobalData.time as local field 0.
		super(bindingComponent, root, 1);
		final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 9, HomeNavBinding.sIncludes, HomeNavBinding.sViewsWithIds);
		this.homeContainer = (RelativeLayout) bindings[0];
		this.homeContainer.setTag(null);
		this.homeTabNav = (TvTabLayout) bindings[7];
		this.homeViewPaper = (NoKeyBlockViewPaper) bindings[8];
		this.icon = (ImageView) bindings[5];
		this.statusBar = (ConstraintLayout) bindings[2];
		this.time = (TextView) bindings[1];
		// Only the two tag-found views get their lookup tags cleared.
		this.time.setTag(null);
		this.tvAppName = (TextView) bindings[4];
		this.tvHomeSearchBar = (RelativeLayout) bindings[6];
		this.tvSwitchStorageLocation = (TextView) bindings[3];
		this.setRootTag(root);
		this.invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Bit 4 falls inside the 0x5 mask, so a full invalidation refreshes the time text.
			this.mDirtyFlags = 4L;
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

	@Override
	public boolean setVariable(final int variableId, @Nullable final Object variable) {
		boolean variableSet = true;
		if (BR.homeNav == variableId) {
			this.setHomeNav((HomeNav) variable);
		} else {
			variableSet = false;
		}
		return variableSet;
	}

	/**
	 * Stores the value without setting a dirty bit or requesting a rebind, so no view refresh
	 * follows.
	 */
	public void setHomeNav(@Nullable final HomeNav HomeNav) {
		this.mHomeNav = HomeNav;
	}

	@Nullable
	public HomeNav getHomeNav() {
		return this.mHomeNav;
	}

	@Override
	protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
		switch (localFieldId) {
			// Slot 0 is the registration that executeBindings makes for GlobalData.time.
			case 0: {
				return this.onChangeGlobalDataTime((ObservableField<String>) object, fieldId);
			}
			default: {
				return false;
			}
		}
	}

	private boolean onChangeGlobalDataTime(final ObservableField<String> globalDataTime, final int fieldId) {
		// fieldId 0 is the whole-object change that ObservableField reports from set(). Other ids
		// return false and do not mark the binding dirty.
		if (fieldId == 0) {
			synchronized (this) {
				this.mDirtyFlags |= 0x1L;
			}
			// Returning true tells the base class to schedule a rebind.
			return true;
		}
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags;
		synchronized (this) {
			dirtyFlags = this.mDirtyFlags;
			this.mDirtyFlags = 0L;
		}
		String globalDataTimeGet = null;
		// 0x5 covers bits 1 and 4. A time change leaves the flags at 1, and 1 & 0x5 = 1, so the
		// text is rewritten.
		final boolean timeDirty = (dirtyFlags & 0x5L) != 0x0L;
		if (timeDirty) {
			final ObservableField<String> globalDataTime = GlobalData.time;
			// Registering again on every pass moves the listener if GlobalData.time has been
			// replaced by another object, and drops it if that field is null.
			this.updateRegistration(0, globalDataTime);
			if (globalDataTime != null) {
				globalDataTimeGet = globalDataTime.get();
			}
		}
		if (timeDirty) {
			// When GlobalData.time is null, null is passed here as the text.
			TextViewBindingAdapter.setText(this.time, globalDataTimeGet);
		}
	}

	@NonNull
	public static HomeNavBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static HomeNavBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot, @Nullable final DataBindingComponent bindingComponent) {
		return DataBindingUtil.<HomeNavBinding>inflate(inflater, R.layout.activity_home, root, attachToRoot, bindingComponent);
	}

	@NonNull
	public static HomeNavBinding inflate(@NonNull final LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static HomeNavBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final DataBindingComponent bindingComponent) {
		return bind(inflater.inflate(R.layout.activity_home, null, false), bindingComponent);
	}

	@NonNull
	public static HomeNavBinding bind(@NonNull final View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static HomeNavBinding bind(@NonNull final View view, @Nullable final DataBindingComponent bindingComponent) {
		// Any root whose tag is not this layout's makes bind throw instead of mapping the wrong
		// views.
		if ("layout/activity_home_0".equals(view.getTag())) {
			return new HomeNavBinding(bindingComponent, view);
		}
		throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
	}

	static {
		sViewsWithIds = new SparseIntArray();
		HomeNavBinding.sViewsWithIds.put(R.id.status_bar, 2);
		HomeNavBinding.sViewsWithIds.put(R.id.tv_switch_storage_location, 3);
		HomeNavBinding.sViewsWithIds.put(R.id.tv_app_name, 4);
		HomeNavBinding.sViewsWithIds.put(R.id.icon, 5);
		HomeNavBinding.sViewsWithIds.put(R.id.tv_home_search_bar, 6);
		HomeNavBinding.sViewsWithIds.put(R.id.home_tab_nav, 7);
		HomeNavBinding.sViewsWithIds.put(R.id.home_view_paper, 8);
	}
}
