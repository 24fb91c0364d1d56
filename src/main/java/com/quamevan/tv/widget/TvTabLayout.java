/*
 * The home tab strip for the remote: tabs are focusable and a tab that gets focus is selected;
 * D-pad focus leaving the strip up or down goes where the OnFocusOutsideHelper says.
 */
package com.quamevan.tv.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class TvTabLayout extends TabLayout {
    /** Gives the view focus moves to when it leaves the tabs downwards or upwards (null: default). */
    public interface OnFocusOutsideHelper {
        View findFocusDown(View from);

        View findFocusUp(View from);
    }

    private OnFocusOutsideHelper focusOutside;

    public TvTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFocusOutside(OnFocusOutsideHelper helper) {
        focusOutside = helper;
    }

    public void setSelectedTab(@NonNull Tab tab) {
        tab.select();
    }

    /** Selects the tab at position, which takes the focus, from the strip or from elsewhere. */
    public void selectTabAt(int position) {
        Tab tab = getTabAt(position);
        if (tab == null) {
            return;
        }
        tab.select();
        // Posted, so that it also works while the strip is not yet attached (as in onCreate).
        post(() -> tabView(position).requestFocus());
    }

    @Override
    public void addTab(@NonNull Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        tabView(position).setFocusable(true);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        int position = ((ViewGroup) child).indexOfChild(focused);
        Tab tab = position < 0 ? null : getTabAt(position);
        if (tab != null && !tab.isSelected()) {
            tab.select();
        }
    }

    /** Focus coming into the strip lands on the selected tab. */
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        return getSelectedTabPosition() >= 0 && tabView(getSelectedTabPosition()).requestFocus();
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View outside = null;
        if (focusOutside != null && direction == FOCUS_DOWN) {
            outside = focusOutside.findFocusDown(focused);
        } else if (focusOutside != null && direction == FOCUS_UP) {
            outside = focusOutside.findFocusUp(focused);
        }
        return outside != null ? outside : super.focusSearch(focused, direction);
    }

    private View tabView(int position) {
        return ((ViewGroup) getChildAt(0)).getChildAt(position);
    }
}
