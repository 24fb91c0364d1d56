/*
 * Binding adapters shared by the TV layouts: an image view loading a URL with Glide.
 */
package com.quamevan.tv.model;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class BaseDataBindingAdapter {
    /** Loads url into view, showing placeholder meanwhile and error (or the placeholder) on failure. */
    public static void setImageUrl(ImageView view, String url, Drawable placeholder, Drawable error) {
        Glide.with(view.getContext()).load(url)
                .apply(new RequestOptions().placeholder(placeholder).error(error != null ? error : placeholder))
                .into(view);
    }
}
