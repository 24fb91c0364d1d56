package com.quamevan.player.common;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts on the app context, safe to call from any thread (they are shown on the main
 * thread). debugShow only shows in debug builds.
 */
public class ToastUtils {
    /**
     * Several messages are shown as one toast, one per line.
     */
    public static void show(String... msgs) {
        final String text = TextUtils.join("\n", msgs);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UtilBase.getAppContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void show(@StringRes int resId) {
        show(TextUtil.getString(resId));
    }

    public static void debugShow(String msg) {
        if (UtilBase.isDebug()) {
            show(msg);
        }
    }
}
