/*
 * One recommendation of the film database: the recommend row (banner image, caption, subtitle)
 * and the film it points to.
 */
package com.quamevan.tv.model.home;

import android.content.Context;
import android.database.Cursor;

import com.wmshua.player.db.film.FilmDBUtil;
import com.wmshua.player.db.film.bean.FilmMain;
import com.wmshua.player.db.film.bean.Recommend;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs a recommend row with the film_main row it points to; both are fixed at construction, and
 * load builds one per row.
 */
public class HomeRecommend {
    private final Recommend recommend;
    private final FilmMain filmMain;

    public HomeRecommend(Recommend recommend, FilmMain filmMain) {
        this.recommend = recommend;
        this.filmMain = filmMain;
    }

    public Recommend getRecommend() {
        return recommend;
    }

    public FilmMain getFilmMain() {
        return filmMain;
    }

    /** The recommendations of the film database in their order, limit from start. */
    public static List<HomeRecommend> load(Context context, int start, int limit) {
        List<HomeRecommend> list = new ArrayList<>();
        // The JOIN drops recommendations whose real_film_id matches no film_main id, and ordering
        // by sort, then id, keeps paging stable when sorts tie. Example: start 10, limit 5 binds
        // LIMIT 5 OFFSET 10, giving the 11th to 15th rows.
        Cursor c = FilmDBUtil.getDB(context).rawQuery("SELECT r.real_film_id, r.banner_image, r.caption, r.subtitle,"
                        + " m.id, m.film_id, m.source, m.name, m.imageurl, m.url FROM recommend r"
                        + " JOIN film_main m ON m.id = r.real_film_id ORDER BY r.sort, r.id LIMIT ? OFFSET ?",
                new String[]{String.valueOf(limit), String.valueOf(start)});
        try {
            while (c.moveToNext()) {
                // Column indexes follow the SELECT list: columns 0 to 3 build the Recommend,
                // columns 4 to 9 build the FilmMain.
                list.add(new HomeRecommend(new Recommend(c.getLong(0), c.getString(1), c.getString(2), c.getString(3)),
                        new FilmMain(c.getLong(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9))));
            }
        } finally {
            // The cursor is closed even when building a row throws; a query with no rows returns
            // an empty list.
            c.close();
        }
        return list;
    }
}
