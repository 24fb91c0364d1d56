/*
 * Opens the filter screen on the selected category of the channel tab.
 */
package com.quamevan.tv.list.impl.channel;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jepack.fc.OnItemSelectedListener;
import com.jepack.fc.model.ListItem;
import com.quamevan.tv.activity.FilterActivity;
import com.wmshua.player.db.film.bean.Category;

public class OnItemSelectedListenerChannel implements OnItemSelectedListener {
    @Override
    public void onSelect(View view, ListItem item, int position) {
        // The data must be a Category, as CategoryItem holds.
        Category category = (Category) item.getData();
        Context context = view.getContext();
        // Both ids are cast to long and put in as long extras under channel_id and category_id.
        context.startActivity(new Intent(context, FilterActivity.class)
                .putExtra("channel_id", (long) category.getChannel_id())
                .putExtra("category_id", (long) category.getId()));
    }
}
