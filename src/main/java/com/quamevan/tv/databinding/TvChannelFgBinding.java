/*
 * Binds fragment_channel, a ScrollView around a LinearLayout of channel rows, to a HomeChannel and
 * a FragmentManager by handing both to TvHomeDataBindingAdapter.setChannels whenever either
 * changes. Setters and invalidateAll record a dirty bit under the object's lock and request a
 * rebind; executeBindings later takes and clears all bits in one locked step and, if any was set,
 * passes the current pair to the adapter. The static inflate and bind methods build the binding
 * from the layout and reject a root whose tag is not this layout's.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.quamevan.tv.BR;
import com.quamevan.tv.R;
import com.quamevan.tv.model.home.HomeChannel;
import com.quamevan.tv.model.home.TvHomeDataBindingAdapter;

/**
 * Binding of fragment_channel. Dirty bits: 1 is the home channel, 2 the fragment manager, 4 a full
 * invalidation.
 */
public class TvChannelFgBinding extends ViewDataBinding {
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	@Nullable
	private static final SparseIntArray sViewsWithIds = null;
	@NonNull
	public final LinearLayout channelRows;
	@NonNull
	private final ScrollView mboundView0;

	@Nullable
	private HomeChannel mHomeChannel;
	@Nullable
	private FragmentManager mFragmentManager;
	/**
	 * Starts as -1 (all bits set), so hasPendingBindings is true from the start; the constructor's
	 * invalidateAll replaces it with 4.
	 */
	private long mDirtyFlags = -1L;

	public TvChannelFgBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		// The 0 means no observable local fields, which is why onFieldChange has nothing to
		// handle.
		super(bindingComponent, root, 0);
		// Two slots: the root ScrollView and the LinearLayout of channel rows (binding_1).
		final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 2, TvChannelFgBinding.sIncludes, TvChannelFgBinding.sViewsWithIds);
		this.mboundView0 = (ScrollView) bindings[0];
		this.mboundView0.setTag(null);
		this.channelRows = (LinearLayout) bindings[1];
		this.channelRows.setTag(null);
		// Ties the binding to the root view so DataBindingUtil can find it from that view later.
		this.setRootTag(root);
		this.invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Plain assignment, not OR: bit 4 alone makes executeBindings do the whole update, so
			// earlier bits add nothing.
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
		// Ids other than these two return false, telling the caller the variable does not belong
		// to this layout.
		if (BR.homeChannel == variableId) {
			this.setHomeChannel((HomeChannel) variable);
		} else if (BR.fragmentManager == variableId) {
			this.setFragmentManager((FragmentManager) variable);
		} else {
			variableSet = false;
		}
		return variableSet;
	}

	public void setHomeChannel(@Nullable final HomeChannel HomeChannel) {
		this.mHomeChannel = HomeChannel;
		synchronized (this) {
			// OR keeps a pending bit from the other setter; e.g. setHomeChannel then
			// setFragmentManager before the next frame leave flags 3 and a single adapter call.
			this.mDirtyFlags |= 1L;
		}
		this.notifyPropertyChanged(BR.homeChannel);
		super.requestRebind();
	}

	@Nullable
	public HomeChannel getHomeChannel() {
		return this.mHomeChannel;
	}

	public void setFragmentManager(@Nullable final FragmentManager fragmentManager) {
		this.mFragmentManager = fragmentManager;
		synchronized (this) {
			this.mDirtyFlags |= 2L;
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
			// Taking and clearing under the lock means a setter that runs during the adapter call
			// sets a fresh bit and schedules another pass instead of being lost.
			dirtyFlags = this.mDirtyFlags;
			this.mDirtyFlags = 0L;
		}
		// The fields are read after the lock, so the adapter always gets both current values, even
		// when only one changed.
		final HomeChannel homeChannel = this.mHomeChannel;
		final FragmentManager fragmentManager = this.mFragmentManager;
		// 0x7 covers bits 1, 2 and 4: any change passes both current values to the adapter.
		if ((dirtyFlags & 0x7L) != 0x0L) {
			TvHomeDataBindingAdapter.setChannels(this.channelRows, homeChannel, fragmentManager);
		}
	}

	@NonNull
	public static TvChannelFgBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static TvChannelFgBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot, @Nullable final DataBindingComponent bindingComponent) {
		return DataBindingUtil.<TvChannelFgBinding>inflate(inflater, R.layout.fragment_channel, root, attachToRoot, bindingComponent);
	}

	@NonNull
	public static TvChannelFgBinding inflate(@NonNull final LayoutInflater inflater) {
		return inflate(inflater, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static TvChannelFgBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final DataBindingComponent bindingComponent) {
		// Inflated without a parent, so no parent layout params apply; bind then checks the tag.
		return bind(inflater.inflate(R.layout.fragment_channel, null, false), bindingComponent);
	}

	@NonNull
	public static TvChannelFgBinding bind(@NonNull final View view) {
		return bind(view, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static TvChannelFgBinding bind(@NonNull final View view, @Nullable final DataBindingComponent bindingComponent) {
		// Only a root carrying this layout's tag is accepted; a view from any other layout throws
		// RuntimeException.
		if ("layout/fragment_channel_0".equals(view.getTag())) {
			return new TvChannelFgBinding(bindingComponent, view);
		}
		throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
	}

	@Override
	protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
		// No observables are registered, so no field change ever asks for a rebind.
		return false;
	}
}
