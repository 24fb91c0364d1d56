/*
 * Binds a single RelativeLayout root to a list fragment, a fragment manager and a
 * HomeLatestRecommend. Each setter stores its value, sets its dirty bit and requests a rebind.
 * executeBindings clears the flags under the lock and, if any bit was set, passes all three
 * current values to TvHomeDataBindingAdapter.setSelectedListener. Static inflate and bind methods
 * build instances, checking the root tag before construction.
 */
package com.quamevan.tv.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quamevan.tv.BR;
import com.quamevan.tv.R;
import com.quamevan.tv.model.home.HomeLatestRecommend;
import com.quamevan.tv.model.home.TvHomeDataBindingAdapter;
import com.jepack.fc.ListFragment;

public class HomeButtonListBinding extends ViewDataBinding {
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	/**
	 * No extra id lookups are needed, because the only bound view is the root, held in slot 0.
	 */
	@Nullable
	private static final SparseIntArray sViewsWithIds = null;
	@NonNull
	public final RelativeLayout buttons;

	@Nullable
	private ListFragment mListFragment;
	@Nullable
	private HomeLatestRecommend mRecommend;
	@Nullable
	private FragmentManager mListFragmentManager;
	/**
	 * Bits are 1 for the list fragment, 2 for the fragment manager, 4 for recommend and 8 for full
	 * invalidation.
	 */
	private long mDirtyFlags = -1L;

	public HomeButtonListBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 0);
		final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 1, HomeButtonListBinding.sIncludes, HomeButtonListBinding.sViewsWithIds);
		// The root itself is the bound view, and its lookup tag is cleared after capture.
		this.buttons = (RelativeLayout) bindings[0];
		this.buttons.setTag(null);
		this.setRootTag(root);
		// Ensures the adapter runs on the first pass even when no variable has been set; in that
		// case it receives nulls.
		this.invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Plain assignment is enough, because bit 8 alone triggers the single binding.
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
	 * Returns true only for the three declared variable ids; any other id leaves state unchanged
	 * and returns false.
	 */
	@Override
	public boolean setVariable(final int variableId, @Nullable final Object variable) {
		boolean variableSet = true;
		if (BR.listFragment == variableId) {
			this.setListFragment((ListFragment) variable);
		} else if (BR.listFragmentManager == variableId) {
			this.setListFragmentManager((FragmentManager) variable);
		} else if (BR.recommend == variableId) {
			this.setRecommend((HomeLatestRecommend) variable);
		} else {
			variableSet = false;
		}
		return variableSet;
	}

	public void setListFragment(@Nullable final ListFragment ListFragment) {
		this.mListFragment = ListFragment;
		synchronized (this) {
			this.mDirtyFlags |= 1L;
		}
		this.notifyPropertyChanged(BR.listFragment);
		super.requestRebind();
	}

	@Nullable
	public ListFragment getListFragment() {
		return this.mListFragment;
	}

	public void setListFragmentManager(@Nullable final FragmentManager listFragmentManager) {
		this.mListFragmentManager = listFragmentManager;
		synchronized (this) {
			this.mDirtyFlags |= 2L;
		}
		this.notifyPropertyChanged(BR.listFragmentManager);
		super.requestRebind();
	}

	@Nullable
	public FragmentManager getListFragmentManager() {
		return this.mListFragmentManager;
	}

	public void setRecommend(@Nullable final HomeLatestRecommend Recommend) {
		this.mRecommend = Recommend;
		synchronized (this) {
			this.mDirtyFlags |= 4L;
		}
		this.notifyPropertyChanged(BR.recommend);
		super.requestRebind();
	}

	@Nullable
	public HomeLatestRecommend getRecommend() {
		return this.mRecommend;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags;
		synchronized (this) {
			dirtyFlags = this.mDirtyFlags;
			// Reading and clearing together under the lock keeps a concurrent setter's bit from
			// being lost.
			this.mDirtyFlags = 0L;
		}
		final ListFragment listFragment = this.mListFragment;
		final FragmentManager listFragmentManager = this.mListFragmentManager;
		final HomeLatestRecommend recommend = this.mRecommend;
		// 0xF is every bit, so any one change re-runs the adapter with all three values. After
		// setRecommend alone the flags are 4, and 4 & 0xF = 4, so the call still passes the
		// current fragment and manager too.
		if ((dirtyFlags & 0xFL) != 0x0L) {
			TvHomeDataBindingAdapter.setSelectedListener(this.buttons, listFragment, recommend, listFragmentManager);
		}
	}

	@NonNull
	public static HomeButtonListBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static HomeButtonListBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot, @Nullable final DataBindingComponent bindingComponent) {
		return DataBindingUtil.<HomeButtonListBinding>inflate(inflater, R.layout.fragment_home_button_list, root, attachToRoot, bindingComponent);
	}

	@NonNull
	public static HomeButtonListBinding inflate(@NonNull final LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static HomeButtonListBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final DataBindingComponent bindingComponent) {
		// Inflates without a parent, then validates the root and binds it through bind.
		return bind(inflater.inflate(R.layout.fragment_home_button_list, null, false), bindingComponent);
	}

	@NonNull
	public static HomeButtonListBinding bind(@NonNull final View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static HomeButtonListBinding bind(@NonNull final View view, @Nullable final DataBindingComponent bindingComponent) {
		// Rejects views whose root tag is not this layout's, throwing with the tag it found.
		if ("layout/fragment_home_button_list_0".equals(view.getTag())) {
			return new HomeButtonListBinding(bindingComponent, view);
		}
		throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
	}

	/**
	 * Nothing is registered for field observation, so no callback ever reports a change here.
	 */
	@Override
	protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
		return false;
	}
}
