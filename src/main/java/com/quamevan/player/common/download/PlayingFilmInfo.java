package com.quamevan.player.common.download;

/**
 * The film whose playback started (event 1059) or stopped (1058).
 */
public class PlayingFilmInfo {
    public Long mFilmStageAutoId;
    public Long mFilmAutoId;
}
