package com.quamevan.player.paly.download_base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The play database: the play cache (files of films played while downloading, cleared with the
 * cache folders) and the play history (one entry per film, the last played episode and position).
 */
public class DownloadDBManager {
    private static final String DB_NAME = "play.db";

    /**
     * Where a film was last left off: its ids, what to show, the episode (stage) and the position
     * and length in ms; mTime is when it was saved.
     */
    public static class PlayHistory {
        public String mFilmId;
        public long mFilmAutoId;
        public String mName;
        public String mImgUrl;
        public long mStageIndex;
        public String mStageName;
        public long mPosition;
        public long mDuration;
        public long mTime;
    }

    private static SQLiteOpenHelper sHelper;
    private static String sHelperPath;

    /**
     * One connection per database file, shared by all threads.
     */
    private static synchronized SQLiteDatabase open(Context context) {
        String path = context.getDatabasePath(DB_NAME).getPath();
        if (sHelper == null || !path.equals(sHelperPath)) {
            sHelperPath = path;
            sHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE play_cache (init_url TEXT, file TEXT PRIMARY KEY)");
                    db.execSQL("CREATE TABLE play_history (film_id TEXT PRIMARY KEY, film_auto_id INTEGER,"
                            + " name TEXT, img_url TEXT, stage_index INTEGER, stage_name TEXT, position INTEGER,"
                            + " duration INTEGER, time INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }

    public static void addPlayCache(Context context, String initUrl, String file) {
        ContentValues values = new ContentValues();
        values.put("init_url", initUrl);
        values.put("file", file);
        open(context).insertWithOnConflict("play_cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static List<String> getPlayCacheFiles(Context context) {
        List<String> files = new ArrayList<>();
        try (Cursor cursor = open(context).query("play_cache", new String[]{"file"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                files.add(cursor.getString(0));
            }
        }
        return files;
    }

    /**
     * Forgets the play cache, once its folders have been deleted.
     */
    public static void deletePlayCache(Context context) {
        open(context).delete("play_cache", null, null);
    }

    /**
     * Saves the film's entry, replacing the one it had, and stamps it with the current time.
     */
    public static void savePlayHistory(Context context, PlayHistory history) {
        history.mTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("film_id", history.mFilmId);
        values.put("film_auto_id", history.mFilmAutoId);
        values.put("name", history.mName);
        values.put("img_url", history.mImgUrl);
        values.put("stage_index", history.mStageIndex);
        values.put("stage_name", history.mStageName);
        values.put("position", history.mPosition);
        values.put("duration", history.mDuration);
        values.put("time", history.mTime);
        open(context).insertWithOnConflict("play_history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The film's entry, or null.
     */
    public static PlayHistory findPlayHistory(Context context, String filmId) {
        List<PlayHistory> list = filmId == null ? new ArrayList<PlayHistory>()
                : query(context, "film_id = ?", new String[]{filmId});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * All entries, the most recently played first.
     */
    public static List<PlayHistory> getPlayHistoryList(Context context) {
        return query(context, null, null);
    }

    private static List<PlayHistory> query(Context context, String selection, String[] args) {
        List<PlayHistory> list = new ArrayList<>();
        try (Cursor c = open(context).query("play_history", new String[]{"film_id", "film_auto_id", "name", "img_url",
                     "stage_index", "stage_name", "position", "duration", "time"}, selection, args, null, null, "time DESC")) {
            while (c.moveToNext()) {
                PlayHistory h = new PlayHistory();
                h.mFilmId = c.getString(0);
                h.mFilmAutoId = c.getLong(1);
                h.mName = c.getString(2);
                h.mImgUrl = c.getString(3);
                h.mStageIndex = c.getLong(4);
                h.mStageName = c.getString(5);
                h.mPosition = c.getLong(6);
                h.mDuration = c.getLong(7);
                h.mTime = c.getLong(8);
                list.add(h);
            }
        }
        return list;
    }
}
