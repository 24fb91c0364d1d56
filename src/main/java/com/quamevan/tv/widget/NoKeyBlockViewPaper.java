/*
 * A ViewPager that leaves the D-pad keys alone: it neither moves focus nor turns pages on
 * left/right itself, so the keys reach the normal focus search (pages change only through the tabs).
 */
package com.quamevan.tv.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class NoKeyBlockViewPaper extends ViewPager {
    public NoKeyBlockViewPaper(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean executeKeyEvent(@NonNull KeyEvent event) {
        return false;
    }
}
