/*
 * Contract for a list-row controller passed to the film list adapter: it supplies a layout id,
 * binds and updates a row from a list position, clones itself and exposes display flags.
 */
package com.quamevan.player.filter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.Map;

public interface FilterItemController {

    void bindView(final View viewAtPosition);

    int getLayoutId();

    void setActivity(Activity activity);

    Activity getActivity();

    void update(Context context, List list, int position, FilteredFilmListAdapter.OnItemClickListener onItemClickListener);

    FilterItemController newInstance();

    Map<String, Boolean> getDisplayStateMap();
}
