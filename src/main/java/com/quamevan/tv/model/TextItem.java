/*
 * A list item shown as one text (its layout's root is a TextView); its data is what selecting it
 * acts on, e.g. the screen a button opens or the film a row plays.
 */
package com.quamevan.tv.model;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.jepack.fc.model.ListItem;

public class TextItem extends ListItem<Object> {
    private final CharSequence text;

    public TextItem(int type, Object data, CharSequence text) {
        super(type, data);
        this.text = text;
    }

    @Override
    public void bind(View view, ViewDataBinding binding) {
        ((TextView) view).setText(text);
    }
}
