package com.wmshua.player.db.film;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.quamevan.player.common.UtilBase;
import com.wmshua.player.db.film.bean.Category;
import com.wmshua.player.db.film.bean.Channel;
import com.wmshua.player.db.film.bean.FilmMain;
import com.wmshua.player.db.film.bean.FilmStage;
import com.wmshua.player.db.film.bean.Recommend;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The film catalogue: one SQLite database in the app's files (film.db), created from SCHEMA on
 * first use and filled by the updater (com.quamevan.player.updatedb.UpdateDBManager). Its
 * PRAGMA user_version is the catalogue version. All queries are static and share one handle.
 */
public class FilmDBUtil {
    private static final String DB_NAME = "film.db";

    /** The tables, in the order the updater merges them. */
    public static final String[] TABLES = {"channel", "category", "film_main", "film_stage", "recommend"};

    /** The schema; a database package carries (some of) these tables with the same columns. */
    public static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS channel(id INTEGER PRIMARY KEY, name TEXT, sort INTEGER)",
            "CREATE TABLE IF NOT EXISTS category(id INTEGER PRIMARY KEY, channel_id INTEGER, name TEXT, sort INTEGER)",
            "CREATE TABLE IF NOT EXISTS film_main(id INTEGER PRIMARY KEY, film_id TEXT, source TEXT, name TEXT,"
                    + " imageurl TEXT, score TEXT, region TEXT, category TEXT, actor TEXT, detail TEXT, url TEXT,"
                    + " source_flag INTEGER, stage_count INTEGER, channel_id INTEGER, category_id INTEGER)",
            "CREATE TABLE IF NOT EXISTS film_stage(id INTEGER PRIMARY KEY, film_main_id INTEGER, stage_index INTEGER,"
                    + " name TEXT, url TEXT)",
            "CREATE TABLE IF NOT EXISTS recommend(id INTEGER PRIMARY KEY, real_film_id INTEGER, channel_id INTEGER,"
                    + " category_id INTEGER, banner_image TEXT, caption TEXT, subtitle TEXT, sort INTEGER)"};

    /** Columns of a FilmInfo list row; getVideoInfo adds the flagged ones of INFO_FIELDS. */
    private static final String BASE_COLUMNS = "film_id, name, imageurl, score, region, category, actor";
    private static final String LIST_COLUMNS = "MIN(id) AS id, " + BASE_COLUMNS;
    private static final String[] INFO_FIELDS = {"detail", "source", "url", "source_flag", "stage_count", "film_id", "channel_id"};
    private static final String MAIN_COLUMNS = "m.id, m.film_id, m.source, m.name, m.imageurl, m.url";

    private static SQLiteDatabase sDB;

    public static File getDBFile(Context context) {
        return new File(context.getFilesDir(), DB_NAME);
    }

    public static synchronized SQLiteDatabase getDB(Context context) {
        File file = getDBFile(context);
        if (sDB == null || !sDB.isOpen() || !sDB.getPath().equals(file.getPath())) {
            if (sDB != null && sDB.isOpen()) {
                sDB.close();
            }
            sDB = SQLiteDatabase.openOrCreateDatabase(file, null);
            for (String sql : SCHEMA) {
                sDB.execSQL(sql);
            }
        }
        return sDB;
    }

    public static List<Channel> getChannelTabs(Context context) {
        List<Channel> list = new ArrayList<>();
        Cursor c = getDB(context).rawQuery("SELECT id, name FROM channel ORDER BY sort, id", null);
        try {
            while (c.moveToNext()) {
                list.add(new Channel(c.getLong(0), c.getString(1)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public static List<Category> getCategories(Context context, Long channelId, int limit) {
        List<Category> list = new ArrayList<>();
        Cursor c = getDB(context).rawQuery("SELECT id, channel_id, name FROM category WHERE channel_id = ? ORDER BY sort, id LIMIT ?",
                new String[]{String.valueOf(channelId), String.valueOf(limit)});
        try {
            while (c.moveToNext()) {
                list.add(new Category(c.getLong(0), c.getLong(1), c.getString(2)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Rows of the recommend table: more than 0 means the catalogue holds data. */
    public static long getRecommendCount() {
        return DatabaseUtils.queryNumEntries(getDB(UtilBase.getAppContext()), "recommend");
    }

    /**
     * The row of film filmId from source (the first source when source has none), with the base
     * columns and each INFO_FIELDS column flagged true in fields. Null when the film is unknown.
     */
    public static FilmInfo getVideoInfo(Context context, String filmId, Map<String, Boolean> fields, String source) {
        StringBuilder columns = new StringBuilder("id, " + BASE_COLUMNS);
        for (String field : INFO_FIELDS) {
            if (fields != null && Boolean.TRUE.equals(fields.get(field)) && !field.equals("film_id")) {
                columns.append(", ").append(field);
            }
        }
        List<FilmInfo> list = readFilms(getDB(context).rawQuery("SELECT " + columns + " FROM film_main WHERE film_id = ?"
                + " ORDER BY source = ? DESC, id LIMIT 1", new String[]{filmId, source == null ? "" : source}));
        return list.isEmpty() ? null : list.get(0);
    }

    /** Every source of film filmId (a mutable list). */
    public static List<SourceInfo> getDiffOriginFilm(Context context, String filmId) {
        List<SourceInfo> list = new ArrayList<>();
        Cursor c = getDB(context).rawQuery("SELECT " + MAIN_COLUMNS + " FROM film_main m WHERE m.film_id = ? ORDER BY m.id",
                new String[]{filmId});
        try {
            while (c.moveToNext()) {
                list.add(new SourceInfo(readFilmMain(c), null));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The film_main row with this id, or null. */
    public static FilmMain getFilmMain(Context context, long id) {
        Cursor c = getDB(context).rawQuery("SELECT " + MAIN_COLUMNS + " FROM film_main m WHERE m.id = ?",
                new String[]{String.valueOf(id)});
        try {
            return c.moveToNext() ? readFilmMain(c) : null;
        } finally {
            c.close();
        }
    }

    /** Episode stageIndex of film filmId, from each source that has it (a mutable list). */
    public static List<SourceInfo> getDiffOriginFilmStages(Context context, String filmId, Long stageIndex) {
        List<SourceInfo> list = new ArrayList<>();
        Cursor c = getDB(context).rawQuery("SELECT " + MAIN_COLUMNS + ", s.id, s.name, s.url FROM film_stage s"
                        + " JOIN film_main m ON s.film_main_id = m.id WHERE m.film_id = ? AND s.stage_index = ? ORDER BY m.id",
                new String[]{filmId, String.valueOf(stageIndex)});
        try {
            while (c.moveToNext()) {
                FilmMain main = readFilmMain(c);
                list.add(new SourceInfo(main, new FilmStage(c.getLong(6), c.getString(7), c.getString(8), main)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * One page of the films of a channel and category (a value of 0 or less matches all), one
     * row per film_id.
     */
    public static List<FilmInfo> getFilterFilms(Context context, long channelId, long categoryId, int start, int limit) {
        List<String> args = new ArrayList<>();
        String where = "1";
        if (channelId > 0) {
            where += " AND channel_id = ?";
            args.add(String.valueOf(channelId));
        }
        if (categoryId > 0) {
            where += " AND category_id = ?";
            args.add(String.valueOf(categoryId));
        }
        args.add(String.valueOf(limit));
        args.add(String.valueOf(start));
        return readFilms(getDB(context).rawQuery("SELECT " + LIST_COLUMNS + " FROM film_main WHERE " + where
                + " GROUP BY film_id ORDER BY MIN(id) LIMIT ? OFFSET ?", args.toArray(new String[0])));
    }

    /** Films whose name contains text, one row per film_id. */
    public static List<FilmInfo> searchFilms(Context context, String text, int limit) {
        return readFilms(getDB(context).rawQuery("SELECT " + LIST_COLUMNS + " FROM film_main WHERE name LIKE ?"
                + " GROUP BY film_id ORDER BY MIN(id) LIMIT ?", new String[]{"%" + text + "%", String.valueOf(limit)}));
    }

    /** The best-scored films of a channel (0: of all channels), one row per film_id. */
    public static List<FilmInfo> getRankingFilms(Context context, long channelId, int limit) {
        String where = channelId > 0 ? " WHERE channel_id = ?" : "";
        String[] args = channelId > 0 ? new String[]{String.valueOf(channelId), String.valueOf(limit)}
                : new String[]{String.valueOf(limit)};
        return readFilms(getDB(context).rawQuery("SELECT " + LIST_COLUMNS + " FROM film_main" + where
                + " GROUP BY film_id ORDER BY CAST(score AS REAL) DESC, MIN(id) LIMIT ?", args));
    }

    /** The first recommendation of a channel's category, the header of its film list; or null. */
    public static CategoryRecommend getCategoryRecommend(Context context, long channelId, long categoryId) {
        List<Recommend> list = readRecommends(getDB(context).rawQuery("SELECT real_film_id, banner_image, caption, subtitle"
                        + " FROM recommend WHERE channel_id = ? AND category_id = ? ORDER BY sort, id LIMIT 1",
                new String[]{String.valueOf(channelId), String.valueOf(categoryId)}));
        return list.isEmpty() ? null : new CategoryRecommend(list.get(0));
    }

    private static List<Recommend> readRecommends(Cursor c) {
        List<Recommend> list = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                list.add(new Recommend(c.getLong(0), c.getString(1), c.getString(2), c.getString(3)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static FilmMain readFilmMain(Cursor c) {
        return new FilmMain(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5));
    }

    private static List<FilmInfo> readFilms(Cursor c) {
        List<FilmInfo> list = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                FilmInfo info = new FilmInfo();
                info.real_film_id = c.getLong(c.getColumnIndexOrThrow("id"));
                info.film_id = c.getString(c.getColumnIndexOrThrow("film_id"));
                info.name = c.getString(c.getColumnIndexOrThrow("name"));
                info.imageurl = c.getString(c.getColumnIndexOrThrow("imageurl"));
                info.score = c.getString(c.getColumnIndexOrThrow("score"));
                info.region = c.getString(c.getColumnIndexOrThrow("region"));
                info.category = c.getString(c.getColumnIndexOrThrow("category"));
                info.actor = c.getString(c.getColumnIndexOrThrow("actor"));
                info.detail = string(c, "detail");
                info.source = string(c, "source");
                info.url = string(c, "url");
                info.source_flag = c.getColumnIndex("source_flag") < 0 ? null : c.getInt(c.getColumnIndex("source_flag"));
                info.stage_count = c.getColumnIndex("stage_count") < 0 ? null : c.getInt(c.getColumnIndex("stage_count"));
                info.channel_id = c.getColumnIndex("channel_id") < 0 ? null : c.getLong(c.getColumnIndex("channel_id"));
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static String string(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? null : c.getString(index);
    }

    /** A film_main row as lists and the info panel show it; real_film_id is its id. */
    public static class FilmInfo {
        public Long real_film_id;
        public String film_id;
        public String name;
        public String imageurl;
        public String score;
        public String region;
        public String category;
        public String actor;
        public String detail;
        public String source;
        public String url;
        public Integer source_flag;
        public Integer stage_count;
        public Long channel_id;

        public int getSourceFlag() {
            return source_flag == null ? 0 : source_flag;
        }

        public Long getRealFilmId() {
            return real_film_id;
        }
    }

    /** One source of a film, and for the stage query the episode from that source. */
    public static class SourceInfo {
        private FilmMain filmMain;
        private FilmStage filmStage;

        public SourceInfo(FilmMain filmMain, FilmStage filmStage) {
            this.filmMain = filmMain;
            this.filmStage = filmStage;
        }

        public FilmMain getFilmMain() {
            return filmMain;
        }

        public FilmStage getFilmStage() {
            return filmStage;
        }
    }

    /** The recommendation shown as the header row of a category's film list. */
    public static class CategoryRecommend {
        public Recommend recommend;

        public CategoryRecommend(Recommend recommend) {
            this.recommend = recommend;
        }
    }
}
