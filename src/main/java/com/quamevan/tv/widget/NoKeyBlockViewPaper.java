/*
 * A ViewPager that leaves the D-pad keys alone: it neither moves focus nor turns pages on
 * left/right itself, so the keys reach the normal focus search (pages change only through the
 * tabs). Focus leaving the pages upwards goes to the pager's nextFocusUp view (the tabs). Every
 * page stays alive, since pages hold list fragments in containers made at run time.
 */
package com.quamevan.tv.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;

public class NoKeyBlockViewPaper extends ViewPager {
    public NoKeyBlockViewPaper(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            setOffscreenPageLimit(Math.max(1, adapter.getCount() - 1));
        }
    }

    @Override
    public boolean executeKeyEvent(@NonNull KeyEvent event) {
        return false;
    }

    @Override
    public View focusSearch(View focused, int direction) {
        View next = super.focusSearch(focused, direction);
        View up = direction == FOCUS_UP && getNextFocusUpId() != NO_ID ? getRootView().findViewById(getNextFocusUpId()) : null;
        return up != null && (next == null || !isInside(next)) ? up : next;
    }

    private boolean isInside(View view) {
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent == this) {
                return true;
            }
        }
        return false;
    }
}
