/*
 * Stand-in for the TV list library com.jepack.fc, which can't be had; written from its callers.
 * ListItem is one row of a list as the converter builds it: its view type (which TypeInfo draws
 * it), the data it shows, and how it fills its view.
 */
package com.jepack.fc.model;

import android.databinding.ViewDataBinding;
import android.support.annotation.Nullable;
import android.view.View;

public abstract class ListItem<T> {
    private final int type;
    private final T data;

    protected ListItem(int type, T data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public T getData() {
        return data;
    }

    /**
     * Shows this item in view, the root of its TypeInfo layout. binding is that layout's data
     * binding when the layout is a binding layout, else null.
     */
    public abstract void bind(View view, @Nullable ViewDataBinding binding);
}
