package com.wmshua.player.db.film.bean;

/**
 * A row of the film database's film_main table: one film from one source site. Every source of
 * the same film shares film_id; id is the row's own (auto) id.
 */
public class FilmMain {
    private Long id;
    private String film_id;
    private String source;
    private String name;
    private String imageurl;
    private String url;

    public FilmMain(Long id, String film_id, String source, String name, String imageurl, String url) {
        this.id = id;
        this.film_id = film_id;
        this.source = source;
        this.name = name;
        this.imageurl = imageurl;
        this.url = url;
    }

    public Long getId() {
        return id;
    }

    public String getFilm_id() {
        return film_id;
    }

    public String getSource() {
        return source;
    }

    public String getName() {
        return name;
    }

    public String getImageurl() {
        return imageurl;
    }

    /** The film's page on its source site. */
    public String getUrl() {
        return url;
    }
}
