package com.quamevan.player.common;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Image loading through Glide. With ifOnlyLoadInWiFi set, images are fetched from the network
 * only on Wi-Fi; otherwise only what is already cached is shown.
 */
public class GlideUtils {
    public static boolean ifOnlyLoadInWiFi = false;

    /**
     * Loads the URL into the view without the fade-in; the placeholder shows while loading and
     * when the image can't be had.
     */
    public static void loadNotAnimate(Context context, String url, ImageView imageView, @DrawableRes int placeholder) {
        RequestOptions options = new RequestOptions().placeholder(placeholder).error(placeholder).dontAnimate()
                .onlyRetrieveFromCache(ifOnlyLoadInWiFi && !NetUtil.Companion.isWIFIAvailable(context));
        Glide.with(context).load(url).apply(options).into(imageView);
    }
}
