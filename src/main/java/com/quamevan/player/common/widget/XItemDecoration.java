/*
 * getItemOffsets reserves the gaps and onDraw paints into them beneath the items. Both look up
 * specialItems by the same adapter position, so spacing and painting stay matched. The
 * constructor's colour sets the plain divider paint, and a colour of 0 leaves plain gaps unpainted
 * while keeping their size.
 */
package com.quamevan.player.common.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Dividers between the items of a list. Every item after the first gets a gap before it along the
 * list's orientation (dividerHeight in a vertical list, dividerWidth in a horizontal one), painted
 * in the divider colour across the list minus marginStart and marginEnd (across at most the other
 * size when that is not 0). A SpecialItem replaces the gaps of one position with its own.
 */
public class XItemDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int dividerHeight;
    private final int marginStart;
    private final int dividerWidth;
    private final int marginEnd;
    private final Paint paint = new Paint();
    private final Paint fillPaint = new Paint();
    /**
     * Keyed by adapter position; adding a second SpecialItem at the same position replaces the
     * first.
     */
    private final SparseArray<SpecialItem> specialItems = new SparseArray<>();

    /**
     * Gaps around one item (left, top, right, bottom) with a colour per side; a side coloured -1
     * is left unpainted.
     */
    public static class SpecialItem {
        final int[] offsets;
        final int[] colors;

        public SpecialItem(int left, int top, int right, int bottom, int color) {
            this(left, top, right, bottom, color, color, color, color);
        }

        public SpecialItem(int left, int top, int right, int bottom, int leftColor, int topColor, int rightColor, int bottomColor) {
            offsets = new int[]{left, top, right, bottom};
            colors = new int[]{leftColor, topColor, rightColor, bottomColor};
        }
    }

    public XItemDecoration(int orientation, int dividerHeight, int marginStart, int dividerWidth, int color, int marginEnd) {
        this.orientation = orientation;
        this.dividerHeight = dividerHeight;
        this.marginStart = marginStart;
        this.dividerWidth = dividerWidth;
        this.marginEnd = marginEnd;
        paint.setColor(color);
    }

    public XItemDecoration addSpecialItem(SpecialItem item, int position) {
        specialItems.put(position, item);
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view being removed reports NO_POSITION (-1), which has no special entry and is not
        // above 0, so it gets no gap.
        int position = parent.getChildAdapterPosition(view);
        SpecialItem special = specialItems.get(position);
        if (special != null) {
            // A special item's offsets replace the plain gap entirely, so position 3 given a
            // SpecialItem with top 0 loses its divider above.
            outRect.set(special.offsets[0], special.offsets[1], special.offsets[2], special.offsets[3]);
        } else if (position > 0) {
            if (orientation == RecyclerView.VERTICAL) {
                outRect.set(0, dividerHeight, 0, 0);
            } else {
                outRect.set(dividerWidth, 0, 0, 0);
            }
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            SpecialItem special = specialItems.get(position);
            int l = child.getLeft(), t = child.getTop(), r = child.getRight(), b = child.getBottom();
            if (special != null) {
                int[] o = special.offsets;
                // Side strips cover only the child's height, while the top and bottom strips run
                // from l - o[0] to r + o[2], so the corners take the top and bottom colours.
                fill(c, special.colors[0], l - o[0], t, l, b);
                fill(c, special.colors[1], l - o[0], t - o[1], r + o[2], t);
                fill(c, special.colors[2], r, t, r + o[2], b);
                fill(c, special.colors[3], l - o[0], b, r + o[2], b + o[3]);
            } else if (position > 0 && paint.getColor() != 0) {
                if (orientation == RecyclerView.VERTICAL) {
                    // Example: width 1080, no padding, marginStart and marginEnd 16 draws from 16
                    // to 1064; with dividerWidth 200 the end becomes min(1064, 216) = 216.
                    int start = parent.getPaddingLeft() + marginStart;
                    int end = parent.getWidth() - parent.getPaddingRight() - marginEnd;
                    if (dividerWidth > 0) {
                        end = Math.min(end, start + dividerWidth);
                    }
                    // The strip fills the gap above the child, from t - dividerHeight to t.
                    c.drawRect(start, t - dividerHeight, end, t, paint);
                } else {
                    int start = parent.getPaddingTop() + marginStart;
                    int end = parent.getHeight() - parent.getPaddingBottom() - marginEnd;
                    if (dividerHeight > 0) {
                        end = Math.min(end, start + dividerHeight);
                    }
                    // In a horizontal list the roles swap: dividerWidth is the gap left of the
                    // child and dividerHeight caps the strip's length.
                    c.drawRect(l - dividerWidth, start, l, end, paint);
                }
            }
        }
    }

    private void fill(Canvas c, int color, int left, int top, int right, int bottom) {
        // Skips sides coloured -1 and empty rectangles, so a zero offset draws nothing.
        if (color != -1 && right > left && bottom > top) {
            fillPaint.setColor(color);
            c.drawRect(left, top, right, bottom, fillPaint);
        }
    }
}
