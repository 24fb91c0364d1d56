/*
 * Stand-in for the TV list library com.jepack.fc, which can't be had; written from its callers.
 * Called when the centre key is pressed on an item of a list (or a host routes it through
 * ListControllerDefault.onSelected).
 */
package com.jepack.fc;

import android.view.View;

import com.jepack.fc.model.ListItem;

public interface OnItemSelectedListener {
    void onSelect(View view, ListItem item, int position);
}
