/*
 * Request to play a film, posted sticky on the default EventBus before the play screen is
 * started, so the player picks it up when it registers. The film is named by its film id or by
 * its row id (real film id); a null stage plays the film itself, a null source lets the player
 * choose one.
 */
package com.quamevan.player.paly;

public class PlayVideoEvent {
    public final boolean isAutoSearchOnEmpty;
    public final String filmId;
    public final Long realFilmId;
    public final Long stageId;
    public final Long stageIndex;
    public final String source;

    public PlayVideoEvent(boolean isAutoSearchOnEmpty, String filmId, Long realFilmId, Long stageId, Long stageIndex, String source) {
        this.isAutoSearchOnEmpty = isAutoSearchOnEmpty;
        this.filmId = filmId;
        this.realFilmId = realFilmId;
        this.stageId = stageId;
        this.stageIndex = stageIndex;
        this.source = source;
    }
}
