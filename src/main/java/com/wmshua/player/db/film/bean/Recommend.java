package com.wmshua.player.db.film.bean;

/**
 * A row of the film database's recommend table: a recommended film (real_film_id = film_main.id)
 * with its banner image and texts, optionally tied to a channel's category.
 */
public class Recommend {
    private Long real_film_id;
    private String banner_image;
    private String caption;
    private String subtitle;

    public Recommend(Long real_film_id, String banner_image, String caption, String subtitle) {
        this.real_film_id = real_film_id;
        this.banner_image = banner_image;
        this.caption = caption;
        this.subtitle = subtitle;
    }

    public Long getReal_film_id() {
        return real_film_id;
    }

    public String getBanner_image() {
        return banner_image;
    }

    public String getCaption() {
        return caption;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
