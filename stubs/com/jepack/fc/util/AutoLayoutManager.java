/*
 * Stand-in for the TV list library com.jepack.fc, which can't be had; written from its callers.
 * A grid layout manager for lists whose size wraps their content; the grid measures itself from
 * its items, so a WRAP_CONTENT list grows with them.
 */
package com.jepack.fc.util;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class AutoLayoutManager extends GridLayoutManager {
    public AutoLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
