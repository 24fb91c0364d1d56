/*
 * What the player plays: a film (its film_main row, or only its film id), optionally one stage
 * (episode), and once PlayController.initVideoUrl has run, the source and the address played.
 * Name, film id and source fall back to the film_main row when they were not set.
 */
package com.quamevan.tv.model;

import com.wmshua.player.db.film.bean.FilmMain;
import com.wmshua.player.db.film.bean.FilmStage;

public class Movie {
    private FilmMain filmMain;
    private FilmStage filmStage;
    private String title;
    private String filmId;
    private Long stageId;
    private Long stageIndex;
    private String source;
    private String videoUrl;

    public FilmMain getFilmMain() {
        return filmMain;
    }

    public void setFilmMain(FilmMain filmMain) {
        this.filmMain = filmMain;
    }

    public FilmStage getFilmStage() {
        return filmStage;
    }

    public void setFilmStage(FilmStage filmStage) {
        this.filmStage = filmStage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return title != null ? title : filmMain != null ? filmMain.getName() : null;
    }

    public String getFilmId() {
        return filmId != null ? filmId : filmMain != null ? filmMain.getFilm_id() : null;
    }

    public void setFilmId(String filmId) {
        this.filmId = filmId;
    }

    public Long getStageId() {
        return stageId;
    }

    public void setStageId(Long stageId) {
        this.stageId = stageId;
    }

    public Long getStageIndex() {
        return stageIndex;
    }

    public void setStageIndex(Long stageIndex) {
        this.stageIndex = stageIndex;
    }

    /** The source site wanted or played. */
    public String getSource() {
        return source != null ? source : filmMain != null ? filmMain.getSource() : null;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /** The address played: the film's (or stage's) page on its site, or a download link. */
    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
