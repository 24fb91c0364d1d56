/*
 * The channel tab's content: the channels in tab order, the category list fragment of each and
 * the categories it shows, matched by index.
 */
package com.quamevan.tv.model.home;

import com.jepack.fc.ListFragment;
import com.wmshua.player.db.film.bean.Category;
import com.wmshua.player.db.film.bean.Channel;

import java.util.List;

public class HomeChannel {
    private List<Channel> channels;
    private List<ListFragment> fragments;
    private List<List<Category>> categories;

    public void setChannels(List<Channel> channels, List<ListFragment> fragments, List<List<Category>> categories) {
        this.channels = channels;
        this.fragments = fragments;
        this.categories = categories;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public List<ListFragment> getFragments() {
        return fragments;
    }

    public List<List<Category>> getCategories() {
        return categories;
    }
}
