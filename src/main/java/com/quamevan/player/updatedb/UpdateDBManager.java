package com.quamevan.player.updatedb;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.download.TaskCookFeedback;
import com.quamevan.player.common.download.TaskStatus;
import com.wmshua.player.db.film.FilmDBUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Brings the film database (FilmDBUtil) up to date at start and reports every step as a
 * DownloadTaskEvent, which UpdateDBFragment4TV shows (and hands back to onEvent first).
 *
 * Version answer: the scrapy version API (apiUrl + the local catalogue version) is asked first;
 * when it fails, the version document (versionDocUrl, isUsedOSS() true). Both answer the same
 * JSON, read by ParseOSSJson with the local version:
 * {"current_version":{"min_app_ver":1,"version":3,"url":"http://storage.example/db/film_3.zip",
 * "updatemode":"full","md5":"<md5 hex of that file>"},
 * "versions":[{"version":2,"min_app_ver":1,"url":"http://storage.example/db/film_2_3.zip",
 * "updatemode":"increment","md5":"..."}]}
 * ("versions" may be []; an entry equal to the local version gives the package for that version.)
 * The catalogue is current when current_version.version is not above its version; min_app_ver
 * above the app's versionCode stops the update (1217).
 *
 * Package: a zip whose first file is an SQLite database holding any of FilmDBUtil.TABLES with
 * FilmDBUtil.SCHEMA's columns. With updatemode "increment" its rows are added to the catalogue
 * (replacing rows of the same id); otherwise they replace the catalogue's rows of every table.
 * The catalogue then takes current_version.version as its version (PRAGMA user_version).
 *
 * Steps: no database file yet: extract 1228, 1230 (1231). Version check: both asks failed 1223,
 * app too old 1217, current 1298. Download: a link from the API goes through P2PDownloadFile when
 * its engine started (1011, 1006; a failed create falls back to HTTP, a failed download makes the
 * retry use HTTP); otherwise HTTP: 1201, 1202 with %, 1204 (HTTP status 1203, I/O error 1213).
 * Merge (md5 check) 1205, 1208 (mismatch 1224). Unzip, with a full package's rows, 1209, 1210, 1212
 * (1211). Increment 1218, 1220, 1221 (1219). Done 1222. The retry dialog's 1215 starts again.
 */
public class UpdateDBManager {
    private static UpdateDBManager sInstance;

    private final Context mContext;
    private final String mApiUrl;
    private final String mVersionDocUrl;
    private final String mSavePath;
    private final P2PDownloadFile mP2P;
    private volatile boolean mUsedOSS;
    private volatile UpdateDBInfo mInfo;
    private volatile boolean mP2PRunning;
    private volatile boolean mP2PFailed;
    private volatile long mP2PTaskId = -1;
    private volatile long mP2PAutoId = -1;

    public static synchronized UpdateDBManager getInstance(Context context, String apiUrl, String versionDocUrl, String savePath) {
        if (sInstance == null) {
            sInstance = new UpdateDBManager(context, apiUrl, versionDocUrl, savePath);
        }
        return sInstance;
    }

    private UpdateDBManager(Context context, String apiUrl, String versionDocUrl, String savePath) {
        mContext = context;
        mApiUrl = apiUrl;
        mVersionDocUrl = versionDocUrl;
        mSavePath = savePath;
        // Init shows a toast when the engine fails, so it runs here, on the caller's (main) thread.
        P2PDownloadFile p2p = new P2PDownloadFile(context, savePath, "1.0");
        mP2P = p2p.Init() ? p2p : null;
    }

    public static int getDBVersion(Context context) {
        return FilmDBUtil.getDB(context).getVersion();
    }

    /** 1 version checked, 2 downloaded, 3 unzipped, 4 installed (the catalogue is usable). */
    public int getPrefUpdateDBStep() {
        return prefs().getInt("step", 0);
    }

    public boolean isUsedOSS() {
        return mUsedOSS;
    }

    public String getSavePath() {
        return mSavePath;
    }

    /** Runs the update up to the download; a P2P download goes on through onEvent. */
    public void start() {
        if (!FilmDBUtil.getDBFile(mContext).exists()) {
            post(1228, null);
            try {
                FilmDBUtil.getDB(mContext);
            } catch (Exception e) {
                LogUtil.e(e);
                post(1231, null);
                post(1224, null);
                return;
            }
            post(1230, null);
        }
        int version = getDBVersion(mContext);
        mUsedOSS = false;
        UpdateDBInfo info = askVersion(mApiUrl + version, version);
        if (info == null) {
            mUsedOSS = true;
            info = askVersion(mVersionDocUrl, version);
        }
        if (info == null) {
            post(1223, null);
            return;
        }
        setStep(1);
        if (info.mMinAppVersion > getAppVersionCode()) {
            post(1217, null);
        } else if (info.mCurVersion <= version) {
            post(1298, null);
        } else {
            mInfo = info;
            if (!mUsedOSS && mP2P != null && !mP2PFailed) {
                mP2PRunning = true;
                mP2PTaskId = -1;
                mP2PAutoId = -1;
                mP2P.addDownloadFile(info.mLink, getPackageFile().getAbsolutePath(), 1);
            } else {
                httpDownload();
            }
        }
    }

    /** Called on the main thread with every DownloadTaskEvent before the screen handles it. */
    public void onEvent(DownloadTaskEvent event) {
        switch (event.mMsgType) {
            case 1215:
                runAsync(new Runnable() {
                    @Override
                    public void run() {
                        start();
                    }
                });
                break;
            case 1011: {
                TaskCookFeedback feedback = (TaskCookFeedback) event.mMsgData;
                if (!mP2PRunning || feedback == null) {
                    break;
                }
                if (feedback.nErrorCode == 9000 && mInfo.mLink.equals(feedback.strUrl)) {
                    mP2PTaskId = feedback.nTaskId;
                    mP2PAutoId = feedback.mAutoId;
                } else if (feedback.nErrorCode != 9000 && (feedback.strUrl == null || mInfo.mLink.equals(feedback.strUrl))) {
                    mP2PRunning = false;
                    runAsync(new Runnable() {
                        @Override
                        public void run() {
                            httpDownload();
                        }
                    });
                }
                break;
            }
            case 1006: {
                TaskStatus status = (TaskStatus) event.mMsgData;
                if (!mP2PRunning || status == null || status.mTaskId != mP2PTaskId || status.mAutoId != mP2PAutoId) {
                    break;
                }
                if (status.mTaskStatus == 2) {
                    mP2PRunning = false;
                    runAsync(new Runnable() {
                        @Override
                        public void run() {
                            install();
                        }
                    });
                } else if (status.mTaskStatus == 3 || status.mTaskStatus == 4) {
                    // The screen offers a retry, which then downloads over HTTP.
                    mP2PRunning = false;
                    mP2PFailed = true;
                }
                break;
            }
        }
    }

    public void onDestory() {
        if (mP2P != null) {
            mP2P.setRunningState(false);
            mP2P.unInit();
        }
        synchronized (UpdateDBManager.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    private UpdateDBInfo askVersion(String url, int version) {
        try {
            HttpURLConnection conn = open(url);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(conn.getInputStream(), out, -1, 0);
                ParseOSSJson parser = new ParseOSSJson();
                return parser.parse(out.toString("UTF-8"), version) ? parser.getDBInfo() : null;
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            LogUtil.d("UpdateDBManager: version answer failed ", url, " ", e);
            return null;
        }
    }

    private void httpDownload() {
        post(1201, null);
        try {
            HttpURLConnection conn = open(mInfo.mLink);
            try {
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    post(1203, "HTTP " + code);
                    return;
                }
                copy(conn.getInputStream(), new FileOutputStream(getPackageFile()), conn.getContentLength(), 1202);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            LogUtil.e(e);
            post(1213, null);
            return;
        }
        post(1204, null);
        install();
    }

    /**
     * Merge: the downloaded package is checked whole against its md5. Unzip: its database is
     * unpacked, and a full package replaces the catalogue's rows. Increment: an increment
     * package's rows are added. The phases run in the order of the screen's progress bar.
     */
    private void install() {
        UpdateDBInfo info = mInfo;
        File zip = getPackageFile();
        post(1205, null);
        if (!info.mMD5.equalsIgnoreCase(md5(zip))) {
            post(1224, null);
            return;
        }
        post(1208, null);
        setStep(2);
        post(1209, null);
        File dbFile = new File(mSavePath, "film_package.db");
        boolean increment = "increment".equals(info.mUpdatemode);
        try {
            ZipFile zipFile = new ZipFile(zip);
            try {
                ZipEntry entry = null;
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements() && (entry == null || entry.isDirectory())) {
                    entry = entries.nextElement();
                }
                if (entry == null || entry.isDirectory()) {
                    throw new IOException("no file in the package");
                }
                copy(zipFile.getInputStream(entry), new FileOutputStream(dbFile), entry.getSize(), 1210);
            } finally {
                zipFile.close();
            }
            if (!increment) {
                merge(dbFile, false, info.mCurVersion);
            }
        } catch (Exception e) {
            LogUtil.e(e);
            post(1211, null);
            return;
        }
        post(1212, null);
        setStep(3);
        if (increment) {
            post(1218, null);
            try {
                merge(dbFile, true, info.mCurVersion);
            } catch (Exception e) {
                LogUtil.e(e);
                post(1219, null);
                return;
            }
            post(1221, null);
        }
        setStep(4);
        zip.delete();
        dbFile.delete();
        post(1222, null);
    }

    private void merge(File packageDb, boolean increment, int version) {
        SQLiteDatabase db = FilmDBUtil.getDB(mContext);
        db.execSQL("ATTACH DATABASE ? AS pkg", new Object[]{packageDb.getAbsolutePath()});
        try {
            db.beginTransaction();
            try {
                String[] tables = FilmDBUtil.TABLES;
                for (int i = 0; i < tables.length; i++) {
                    if (!increment) {
                        db.execSQL("DELETE FROM " + tables[i]);
                    }
                    if (DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM pkg.sqlite_master WHERE type = 'table' AND name = ?",
                            new String[]{tables[i]}) > 0) {
                        db.execSQL("INSERT OR REPLACE INTO " + tables[i] + " SELECT * FROM pkg." + tables[i]);
                    }
                    if (increment) {
                        post(1220, (i + 1) * 100 / tables.length);
                    }
                }
                db.setVersion(version);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            db.execSQL("DETACH DATABASE pkg");
        }
    }

    private File getPackageFile() {
        return new File(mSavePath, "film_package.zip");
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences("updatedb", Context.MODE_PRIVATE);
    }

    private void setStep(int step) {
        prefs().edit().putInt("step", step).apply();
    }

    private int getAppVersionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        return conn;
    }

    /** Copies and closes both streams; with a known total and a msgType, posts each new percent. */
    private static void copy(InputStream in, OutputStream out, long total, int msgType) throws IOException {
        try {
            byte[] buf = new byte[64 * 1024];
            long done = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                if (msgType != 0 && total > 0 && done * 100 / total != lastPercent) {
                    lastPercent = (int) (done * 100 / total);
                    post(msgType, lastPercent);
                }
            }
            if (total > 0 && done < total) {
                throw new IOException("incomplete: " + done + " of " + total);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static String md5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    digest.update(buf, 0, n);
                }
            } finally {
                in.close();
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            LogUtil.e(e);
            return "";
        }
    }

    private static void runAsync(Runnable runnable) {
        new Thread(runnable).start();
    }

    private static void post(int msgType, Object data) {
        EventBus.getDefault().post(new DownloadTaskEvent(msgType, data));
    }
}
