package com.wmshua.player.db.film.bean;

/**
 * A row of the film database's category table: a category (genre) of one channel.
 */
public class Category {
    private Long id;
    private Long channel_id;
    private String name;

    public Category(Long id, Long channel_id, String name) {
        this.id = id;
        this.channel_id = channel_id;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public Long getChannel_id() {
        return channel_id;
    }

    public String getName() {
        return name;
    }
}
