/*
 * App-wide observable state shown by the home screen: the HH:mm clock, filled at start and
 * rewritten by the home screen's tick.
 */
package com.quamevan.tv.model;

import android.databinding.ObservableField;

import com.quamevan.player.common.TextUtil;

public class GlobalData {
    public static final ObservableField<String> time =
            new ObservableField<>(TextUtil.formatTime(System.currentTimeMillis(), "HH:mm"));
}
