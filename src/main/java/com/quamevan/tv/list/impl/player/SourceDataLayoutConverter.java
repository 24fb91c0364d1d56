/*
 * Turns the sources of the playing film (FilmDBUtil.SourceInfo rows) into the info panel's
 * source items (type 0, layout item_tv_info_source); the source that plays is marked selected.
 */
package com.quamevan.tv.list.impl.player;

import android.support.annotation.Nullable;

import com.jepack.fc.DataLayoutConverter;
import com.jepack.fc.model.ListItem;
import com.quamevan.tv.model.player.TvInfoSourceItem;
import com.wmshua.player.db.film.FilmDBUtil;

public class SourceDataLayoutConverter implements DataLayoutConverter {
    private final String source;

    public SourceDataLayoutConverter(String source) {
        this.source = source;
    }

    @Nullable
    @Override
    public ListItem convert(Object row, int position) {
        if (!(row instanceof FilmDBUtil.SourceInfo)) {
            return null;
        }
        FilmDBUtil.SourceInfo info = (FilmDBUtil.SourceInfo) row;
        return new TvInfoSourceItem(info, info.getFilmMain().getSource().equals(source));
    }
}
