/*
 * Stand-in for the TV list library com.jepack.fc, which can't be had; written from its callers.
 * TypeInfo ties a view type of a list to the layout its items are inflated from and to the
 * listener told when such an item is selected.
 */
package com.jepack.fc;

import android.support.annotation.LayoutRes;

public class TypeInfo {
    final int viewType;
    final OnItemSelectedListener listener;
    @LayoutRes
    final int layout;

    public TypeInfo(int viewType, OnItemSelectedListener listener, @LayoutRes int layout) {
        this.viewType = viewType;
        this.listener = listener;
        this.layout = layout;
    }
}
