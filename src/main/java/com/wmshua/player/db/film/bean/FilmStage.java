package com.wmshua.player.db.film.bean;

/**
 * A row of the film database's film_stage table: one episode (stage_index 1, 2, ...) of a
 * film_main row, with its page on the source site.
 */
public class FilmStage {
    private Long id;
    private String name;
    private String url;
    private FilmMain filmMain;

    public FilmStage(Long id, String name, String url, FilmMain filmMain) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.filmMain = filmMain;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public FilmMain getFilmMain() {
        return filmMain;
    }
}
