/*
 * The home screen's view-model: the clock text the home screen sets when it opens.
 */
package com.quamevan.tv.model.home;

import android.databinding.ObservableField;

public class HomeNav {
    public final ObservableField<String> time = new ObservableField<>();
}
