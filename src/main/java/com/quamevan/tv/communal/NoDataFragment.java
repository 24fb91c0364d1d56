/*
 * Shows an empty-result screen whose layout depends on a boolean argument. newInstance stores the
 * flag in the arguments bundle, and onCreateView reads it to pick one of two layouts. For the
 * alternate layout only, onViewCreated loads a remote image into that layout's image view, passing
 * a bundled drawable as the fallback.
 */
package com.quamevan.tv.communal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.GlideUtils;
import com.quamevan.tv.R;

public class NoDataFragment extends BaseFragment {

	int layId = R.layout.fragment_search_no_data;
	Boolean showGetMobile = false;
	ImageView imgGetMobile = null;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		Bundle data = getArguments();
		if (null != data) {
			// getBoolean returns false when the key is absent, so a bundle without it still gets
			// the search layout.
			showGetMobile = data.getBoolean("showGetMobile");
			layId = (showGetMobile) ? R.layout.fragment_no_data_get_mobile : R.layout.fragment_search_no_data;
		}
		return inflater.inflate(layId, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (showGetMobile) {
			imgGetMobile = view.findViewById(R.id.img_get_mobile);
			// The null check covers a layout that lacks this id.
			if (null != imgGetMobile) {
				String imgPath = "https://assets.example/contact/img_search_no_data_get_mobile.png";
				GlideUtils.loadNotAnimate(getContext(), imgPath, imgGetMobile, R.mipmap.img_search_no_data_get_mobile);
			}
		}
	}

	public static NoDataFragment newInstance(Boolean showGetMobile) {
		Bundle data = new Bundle();
		// putBoolean unboxes the Boolean, so passing null throws NullPointerException here.
		data.putBoolean("showGetMobile", showGetMobile);
		NoDataFragment fragment = new NoDataFragment();
		fragment.setArguments(data);
		return fragment;
	}
}
