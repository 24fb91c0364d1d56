/*
 * Turns the categories of a channel into the buttons of its row on the channel tab: the first
 * category is a big button (type 0), the others normal buttons (type 1).
 */
package com.quamevan.tv.list.impl.channel;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.jepack.fc.DataLayoutConverter;
import com.jepack.fc.model.ListItem;
import com.wmshua.player.db.film.bean.Category;

public class DataLayoutConverterChannel implements DataLayoutConverter {
    @Override
    public ListItem convert(Object row, int position) {
        return row instanceof Category ? new CategoryItem(position == 0 ? 0 : 1, (Category) row) : null;
    }

    /** A category button, showing the category's name. */
    public static class CategoryItem extends ListItem<Category> {
        CategoryItem(int type, Category category) {
            super(type, category);
        }

        @Override
        public void bind(View view, ViewDataBinding binding) {
            ((TextView) view).setText(getData().getName());
        }
    }
}
