/*
 * Stand-in for the TV list library com.jepack.fc, which can't be had; written from its callers.
 * DataLoader supplies the raw rows of a list: the first page, further pages, and the span count
 * of a grid. The list calls initData and loadMore off the main thread.
 */
package com.jepack.fc;

import android.support.annotation.Nullable;

import java.util.List;

public interface DataLoader {
    /** The first rows of the list; null is an empty list. */
    @Nullable
    List<?> initData();

    /**
     * The rows after lastItem; page counts the pages loaded so far (1 after initData). Null or
     * empty means there are no more rows.
     */
    @Nullable
    List<?> loadMore(int page, Object lastItem);

    /** The span count of the list's grid (1 for a plain list). */
    int getSpanSize();
}
