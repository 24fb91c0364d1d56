package com.quamevan.player.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite films, kept in their own SQLite database, one entry per film id.
 */
public class MyFavoriteDBManager {
    private static final String DB_NAME = "favorite.db";
    private static SQLiteOpenHelper sHelper;
    private static String sHelperPath;

    /**
     * A favourite film: its ids, what to show, and when it was added (mTime).
     */
    public static class Favorite {
        public String mFilmId;
        public long mFilmAutoId;
        public String mName;
        public String mImgUrl;
        public long mTime;
    }

    private final SQLiteDatabase mDb;

    public MyFavoriteDBManager(Context context) {
        mDb = open(context);
    }

    /**
     * One connection per database file, shared by all managers.
     */
    private static synchronized SQLiteDatabase open(Context context) {
        String path = context.getDatabasePath(DB_NAME).getPath();
        if (sHelper == null || !path.equals(sHelperPath)) {
            sHelperPath = path;
            sHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE favorite (film_id TEXT PRIMARY KEY, film_auto_id INTEGER,"
                            + " name TEXT, img_url TEXT, time INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }

    /**
     * The film's entry, or null when it is not a favourite.
     */
    public Favorite findFavorite(String filmId) {
        List<Favorite> list = filmId == null ? new ArrayList<Favorite>() : query("film_id = ?", new String[]{filmId});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * All favourites, the most recently added first.
     */
    public List<Favorite> getFavoriteList() {
        return query(null, null);
    }

    /**
     * Adds the film, or renews its entry; stamps it with the current time.
     */
    public void addFavorite(Favorite favorite) {
        favorite.mTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("film_id", favorite.mFilmId);
        values.put("film_auto_id", favorite.mFilmAutoId);
        values.put("name", favorite.mName);
        values.put("img_url", favorite.mImgUrl);
        values.put("time", favorite.mTime);
        mDb.insertWithOnConflict("favorite", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeFavorite(String filmId) {
        mDb.delete("favorite", "film_id = ?", new String[]{filmId});
    }

    private List<Favorite> query(String selection, String[] args) {
        List<Favorite> list = new ArrayList<>();
        try (Cursor c = mDb.query("favorite", new String[]{"film_id", "film_auto_id", "name", "img_url", "time"},
                selection, args, null, null, "time DESC")) {
            while (c.moveToNext()) {
                Favorite f = new Favorite();
                f.mFilmId = c.getString(0);
                f.mFilmAutoId = c.getLong(1);
                f.mName = c.getString(2);
                f.mImgUrl = c.getString(3);
                f.mTime = c.getLong(4);
                list.add(f);
            }
        }
        return list;
    }
}
