/*
 * Holds the items and a selected index, which RecyclerView reads through getItemCount and
 * onBindViewHolder; rows are TextViews built in code, not inflated. clear and addItem do not
 * notify, so the caller refreshes the list after filling it. Row text always comes from the
 * listener given to the constructor, even after setOnItemClickListener changes where clicks go.
 */
package com.quamevan.player.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of Spinner's drop-down list: one text row per item (the constructor listener's
 * getItemText when it is a Spinner.OnSpinnerItemListener, otherwise the item's toString), the selected row marked.
 * Clicking a row reports it to the click listener.
 */
public class SpinnerDialogListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final boolean matchParentWidth;
    private final List<Object> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private final OnItemClickListener textSource;
    /**
     * -1 means no row is marked; any index outside the list also marks none, since
     * onBindViewHolder only compares it with bound positions.
     */
    private int selectedPosition = -1;

    public interface OnItemClickListener {
        void onChecked(View sender, int position);
    }

    public SpinnerDialogListAdapter(Context context, OnItemClickListener onItemClickListener, boolean matchParentWidth) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        this.textSource = onItemClickListener;
        this.matchParentWidth = matchParentWidth;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void clear() {
        items.clear();
    }

    public void addItem(Object item) {
        items.add(item);
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The row that was selected before is redrawn unmarked.
     */
    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        // The old index is checked against the size because clear may have shrunk the list since
        // it was set; the new row is not notified here and shows its mark when it is next bound.
        if (old >= 0 && old != position && old < items.size()) {
            notifyItemChanged(old);
        }
    }

    /**
     * Selects the first row showing this text; none when no row does.
     */
    public void setSelectedPosition(String text) {
        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            // A null text never matches, so setSelectedPosition(null) marks no row; among equal
            // texts the first wins.
            if (getItemText(i).equals(text)) {
                position = i;
                break;
            }
        }
        setSelectedPosition(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private String getItemText(int position) {
        Object item = items.get(position);
        if (textSource instanceof Spinner.OnSpinnerItemListener) {
            return String.valueOf(((Spinner.OnSpinnerItemListener) textSource).getItemText(item));
        }
        // String.valueOf gives "null" for a null item rather than throwing.
        return String.valueOf(item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        // 12 dp in pixels: at density 2.0 pad is 24, giving 48 px at the sides and 24 above and
        // below.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad * 2, pad, pad * 2, pad);
        row.setTextColor(Color.WHITE);
        row.setFocusable(true);
        row.setClickable(true);
        StateListDrawable background = new StateListDrawable();
        // StateListDrawable uses the first matching state, so a focused row shows the stronger
        // 0x66-alpha tint even when it is also selected; a row in neither state has no background.
        background.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(0x6642A5F5));
        background.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(0x3342A5F5));
        row.setBackground(background);
        row.setLayoutParams(new RecyclerView.LayoutParams(matchParentWidth ? ViewGroup.LayoutParams.MATCH_PARENT
                : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TextView row = (TextView) holder.itemView;
        row.setText(getItemText(position));
        row.setSelected(position == selectedPosition);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind, since rows can move
                // without being rebound; NO_POSITION is skipped for a row being removed or not yet
                // laid out.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && onItemClickListener != null) {
                    onItemClickListener.onChecked(v, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
