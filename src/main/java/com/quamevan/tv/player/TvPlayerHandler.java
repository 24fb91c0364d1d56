/*
 * A panel of the player screen that gets the first go at the remote's keys while it has the
 * focus (isHandling); TvPlayFragment hands it each key together with the player.
 */
package com.quamevan.tv.player;

import android.view.KeyEvent;

import com.quamevan.tv.model.player.TvPlayer;

public interface TvPlayerHandler {
    /** True when the key was used. */
    boolean handleKeyEvent(KeyEvent event, TvPlayer tvPlayer);

    boolean isHandling();

    /** The player stopped: forget it. */
    void reset();

    /** The panel comes on screen. */
    void show();
}
