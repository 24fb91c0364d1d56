/*
 * A DataLoader of a list that has only its first page, in one column.
 */
package com.quamevan.tv.model;

import com.jepack.fc.DataLoader;

import java.util.List;

public abstract class OnePageLoader implements DataLoader {
    @Override
    public List<?> loadMore(int page, Object lastItem) {
        return null;
    }

    @Override
    public int getSpanSize() {
        return 1;
    }
}
