/*
 * Each constructor runs initRipple after super, so a background set through XML attributes or a
 * style is kept and only a check box without one gets the ripple.
 */
package com.quamevan.player.common.widget.ripple;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * Check box with ripple touch feedback: without a background of its own it gets a ripple (from
 * Android 5.0 on).
 */
public class RippleCheckBox extends AppCompatCheckBox {

    public RippleCheckBox(Context context) {
        super(context);
        initRipple();
    }

    public RippleCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRipple();
    }

    public RippleCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRipple();
    }

    private void initRipple() {
        if (getBackground() == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent white ripple (alpha 0x33) is clipped to the view's bounds by the
            // opaque mask; the mask itself is not drawn.
            setBackground(new RippleDrawable(ColorStateList.valueOf(0x33FFFFFF), null, new ColorDrawable(Color.WHITE)));
        }
    }
}
