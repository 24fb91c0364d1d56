/*
 * A request to play a Movie in the player: posted sticky for a player screen that is about to
 * start (TvPlayFragment.play), or plain to switch what the running player plays. The flags say
 * whether the player moves on to the film's next source when the current one gives no stream
 * (isAutoSearchOnEmpty) or fails (isAutoSwitchOnError).
 */
package com.quamevan.tv.player;

import com.quamevan.tv.model.Movie;

public class PlayEvent {
    private final Movie movie;
    private final boolean isAutoSearchOnEmpty;
    private final boolean isAutoSwitchOnError;

    public PlayEvent(Movie movie, boolean isAutoSearchOnEmpty, boolean isAutoSwitchOnError) {
        this.movie = movie;
        this.isAutoSearchOnEmpty = isAutoSearchOnEmpty;
        this.isAutoSwitchOnError = isAutoSwitchOnError;
    }

    public Movie getMovie() {
        return movie;
    }

    public boolean isAutoSearchOnEmpty() {
        return isAutoSearchOnEmpty;
    }

    public boolean isAutoSwitchOnError() {
        return isAutoSwitchOnError;
    }
}
