/*
 * Stand-in for the TV list library com.jepack.fc, which can't be had; written from its callers.
 * DataLayoutConverter turns each raw row of a DataLoader into the ListItem the list shows; the
 * item's type picks the TypeInfo (layout and selection listener) of its view.
 */
package com.jepack.fc;

import android.support.annotation.Nullable;

import com.jepack.fc.model.ListItem;

public interface DataLayoutConverter {
    /** The item for the row at position in the whole list, or null to leave the row out. */
    @Nullable
    ListItem convert(Object row, int position);
}
