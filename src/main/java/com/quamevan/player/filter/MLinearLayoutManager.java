/*
 * Layout manager of FilterListManager's film list: a LinearLayoutManager (the manager sets its
 * orientation and reads the last visible row from it to load the next page).
 */
package com.quamevan.player.filter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class MLinearLayoutManager extends LinearLayoutManager {
    public MLinearLayoutManager(Context context) {
        super(context);
    }
}
