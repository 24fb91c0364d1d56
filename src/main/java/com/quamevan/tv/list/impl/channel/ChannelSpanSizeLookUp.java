/*
 * Spans of a channel's category grid (two rows laid out horizontally): the big first button
 * takes both rows, every other button one.
 */
package com.quamevan.tv.list.impl.channel;

import android.support.v7.widget.GridLayoutManager;

public class ChannelSpanSizeLookUp extends GridLayoutManager.SpanSizeLookup {
    private static final int ROWS = 2;

    @Override
    public int getSpanSize(int position) {
        return position == 0 ? ROWS : 1;
    }

    /** The grid's span count. */
    public int getTotalSpanSize() {
        return ROWS;
    }
}
