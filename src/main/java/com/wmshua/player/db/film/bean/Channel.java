package com.wmshua.player.db.film.bean;

/**
 * A row of the film database's channel table: one home tab (films, series, ...), ordered by sort.
 */
public class Channel {
    private Long id;
    private String name;

    public Channel(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
