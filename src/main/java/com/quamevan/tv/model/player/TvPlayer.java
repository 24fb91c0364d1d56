/*
 * The player of the player screen as its panels and play controllers see it: the view-model of
 * what plays and how the player is laid out (controller), and the screen that shows it
 * (listener). A new TvPlayer() has neither; the screen builds the one it plays with.
 */
package com.quamevan.tv.model.player;

public class TvPlayer {
    private TvPlayerController controller;
    private TvPlayerListener listener;

    public TvPlayer() {
    }

    public TvPlayer(TvPlayerController controller, TvPlayerListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    public TvPlayerController getController() {
        return controller;
    }

    public TvPlayerListener getListener() {
        return listener;
    }

    /** Called on the main thread. */
    public interface TvPlayerListener {
        /** Play this address from the controller's initPosition. */
        void onPlayUrl(String url);

        /** Show progress of getting ready (buffering text). */
        void onPlayProgress(String text);

        void onPlayError(int code, String message);
    }
}
