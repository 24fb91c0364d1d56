/*
 * Shows a short tip in a PopupWindow below an anchor view, keeping at most one popup and one
 * auto-dismiss timer. showTip inflates the tip layout and sets the message. It replaces any
 * earlier popup, then shows the new one only if the anchor still exists and is attached and its
 * activity is not finishing, and pulses the icon. A timer then calls dismiss after delay plus
 * duration. dismiss clears the show flag, skips finishing or destroyed activities, and closes the
 * popup on the main thread.
 */
package com.quamevan.player.common.widget;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quamevan.player.activity.BaseActivity;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.R;
import com.quamevan.player.common.ViewUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class PopupTip {
    private PopupWindow popupWindow;
    /**
     * Set true by showTip and false by dismiss. It is checked just before the popup is shown.
     */
    private AtomicBoolean iFShow = new AtomicBoolean(false);
    private Disposable timer;

    /**
     * The anchor is held weakly, so it can be cleared at any point; that is why it is re-checked
     * for null before each use.
     */
    public void showTip(final String tipMsg, final WeakReference<View> contentView, int delay, final int duration, final int xoff, final int yoff, @Nullable Integer layoutId) {
        iFShow.set(true);
        try {
            View popupView;
            if (contentView.get() == null)
                return;
            // A custom layoutId must contain tv_popup_tip_msg and img_p_t_icon. Otherwise the
            // lookups return null and the exception is caught below.
            popupView = LayoutInflater.from(contentView.get().getContext()).inflate(layoutId == null ? R.layout.widget_popup_tip : layoutId, null, false);
            TextView tv_popup_tip_msg = popupView.findViewById(R.id.tv_popup_tip_msg);
            ImageView imgTipIcon = popupView.findViewById(R.id.img_p_t_icon);
            // The icon stays hidden until the popup is actually shown.
            imgTipIcon.setVisibility(View.INVISIBLE);
            tv_popup_tip_msg.setText(tipMsg);
            if (contentView.get() == null)
                return;
            // Each call replaces popupWindow, closing a tip still showing and stopping its timer, so
            // dismiss() acts only on the most recent tip.
            if (popupWindow != null && popupWindow.isShowing())
                popupWindow.dismiss();
            if (timer != null)
                timer.dispose();
            popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(contentView.get().getContext(), R.drawable.shap_spinner_background));
            // The popup receives no touch events.
            popupWindow.setTouchable(false);
            popupWindow.update();
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(false);
            if (contentView.get() == null)
                return;
            // A finishing activity cannot host a new window, so nothing is shown.
            if (contentView.get().getContext() instanceof BaseActivity) {
                if (((BaseActivity) contentView.get().getContext()).isFinishing()) {
                    return;
                }
            }
            // getWindowToken is null until the anchor is attached to a window, and showAsDropDown
            // needs that token.
            if (!popupWindow.isShowing() && iFShow.get() && contentView.get().getWindowToken() != null) {
                popupWindow.showAsDropDown(contentView.get(), xoff, yoff);
                imgTipIcon.setVisibility(View.VISIBLE);
                // CycleInterpolator(5) drives the scale out and back five times within duration
                // ms, giving a pulse.
                ViewCompat.animate(imgTipIcon).scaleX(1.3f).scaleY(1.3f).setInterpolator(new CycleInterpolator(5)).setDuration(duration).start();
            }
        } catch (Exception e) {
            // Failures are only logged. Execution continues to the timer, so a timer is still
            // scheduled after a caught exception.
            LogUtil.e(e);
            e.printStackTrace();
        }
        // The returns inside the try skip this. With duration <= 0 the tip stays until dismiss()
        // is called. Example: delay 500 and duration 2000 dismiss after 2500 ms.
        if (duration > 0) {
            timer = Observable.timer(delay + duration, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long aLong) throws Exception {
                    dismiss();
                }
            });
        }
    }

    public void dismiss() {
        iFShow.set(false);
        if (popupWindow != null && popupWindow.isShowing()) {
            if (popupWindow.getContentView() != null) {
                Activity activity = ViewUtils.getActivityFromContext(popupWindow.getContentView().getContext());
                // The popup is left as is while its activity is finishing.
                if (activity != null && activity.isFinishing())
                    return;
                // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (activity != null && activity.isDestroyed())
                        return;
                }
            }
            // The dismissal is delivered through the main-thread scheduler, so dismiss() may be
            // called off the UI thread, for example from the timer.
            Observable.just("").observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) throws Exception {
                    if (popupWindow != null) {
                        if (popupWindow.getContentView() != null)
                            popupWindow.getContentView().clearAnimation();
                        popupWindow.dismiss();
                    }
                }
            });
        }
    }
}
