/*
 * Stand-in for the TV list library com.jepack.fc, which can't be had; written from its callers.
 * ListFragment hosts one list: a RecyclerView of the given size whose content and selection the
 * ListControllerDefault drives. With setStopFocusNextAtEnd(true) the D-pad does not move focus
 * out past the last item.
 */
package com.jepack.fc;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ListFragment extends Fragment {
    private ListControllerDefault controller;
    private int width;
    private int height;
    private final int[] padding = new int[4];
    private boolean clipChildren = true;
    private boolean clipToPadding = true;
    private boolean stopFocusNextAtEnd;

    /** A list of width x height (sizes or ViewGroup.LayoutParams constants) driven by controller. */
    public static ListFragment newInstance(ListControllerDefault controller, int width, int height) {
        ListFragment fragment = new ListFragment();
        fragment.controller = controller;
        fragment.width = width;
        fragment.height = height;
        return fragment;
    }

    public ListControllerDefault getController() {
        return controller;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void setClip(boolean clipChildren, boolean clipToPadding) {
        this.clipChildren = clipChildren;
        this.clipToPadding = clipToPadding;
    }

    public void setStopFocusNextAtEnd(boolean stop) {
        stopFocusNextAtEnd = stop;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = new FocusList(inflater.getContext());
        list.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        list.setPadding(padding[0], padding[1], padding[2], padding[3]);
        list.setClipChildren(clipChildren);
        list.setClipToPadding(clipToPadding);
        controller.attach(list);
        return list;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        controller.detach();
    }

    /** The list view: keeps focus on its last item when moving further is turned off. */
    private class FocusList extends RecyclerView {
        FocusList(Context context) {
            super(context);
            setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        }

        @Override
        public View focusSearch(View focused, int direction) {
            View next = super.focusSearch(focused, direction);
            boolean forward = controller.getOrientation() == LinearLayoutManager.HORIZONTAL
                    ? direction == FOCUS_RIGHT : direction == FOCUS_DOWN;
            if (stopFocusNextAtEnd && forward && (next == null || findContainingItemView(next) == null)) {
                return focused;
            }
            return next;
        }
    }
}
