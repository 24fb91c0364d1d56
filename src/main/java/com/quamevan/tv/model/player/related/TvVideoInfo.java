/*
 * What the player's info panel and the synopsis screen show of a film: texts from the film
 * database, the short link line (imei), whether the film is a favourite, and the fragment
 * manager that hosts the panel's source list.
 */
package com.quamevan.tv.model.player.related;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.support.v4.app.FragmentManager;

import com.wmshua.player.db.film.FilmDBUtil;

public class TvVideoInfo {
    public final ObservableField<String> filmId = new ObservableField<>();
    public final ObservableField<String> name = new ObservableField<>();
    public final ObservableField<String> score = new ObservableField<>();
    public final ObservableField<String> region = new ObservableField<>();
    public final ObservableField<String> category = new ObservableField<>();
    public final ObservableField<String> actor = new ObservableField<>();
    public final ObservableField<String> detail = new ObservableField<>();
    public final ObservableField<String> imei = new ObservableField<>();
    public final ObservableBoolean isFavorite = new ObservableBoolean();
    private String url;
    private FragmentManager fragmentManager;

    /** Takes the film's texts and page address; a null film leaves everything as it was. */
    public void setFilmInfo(FilmDBUtil.FilmInfo info) {
        if (info == null) {
            return;
        }
        filmId.set(info.film_id);
        name.set(info.name);
        score.set(info.score);
        region.set(info.region);
        category.set(info.category);
        actor.set(info.actor);
        detail.set(info.detail);
        url = info.url;
    }

    /** The film's page on its source site. */
    public String getUrl() {
        return url;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
