/*
 * Test data: prepares the stand-in server's folder (target/standin-files) with a small film
 * database package and its version document, starts the stand-in server on it once, and points
 * the JVM's http proxy at it, as the README's start command does.
 */
package com.quamevan.tv;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quamevan.player.updatedb.UpdateDBManager;
import com.wmshua.player.db.film.FilmDBUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

public final class StandIn {
    public static final File FOLDER = new File(System.getProperty("standin.files", "target/standin-files")).getAbsoluteFile();
    /** The film with sources, stages and a recommendation; films 1001.. fill channel 1, category 11. */
    public static final String FILM_ID = "a0000000000000000000000000000001";
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (!started) {
            writeFilmDB(3);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(StandInServer.start(FOLDER, 0)));
            started = true;
        }
    }

    /** Starts the stand-in and installs its film database as the updater does when the version API fails. */
    public static void installFilmDB(Context context) throws Exception {
        start();
        UpdateDBManager updater = UpdateDBManager.getInstance(context, "http://storage.example/none?v=",
                "http://storage.example/api/scrapy_update.json", context.getFilesDir().getPath());
        updater.start();
        updater.onDestory();
    }

    /** Writes a file that a host would answer with, at HOST/PATH. */
    public static File write(String hostAndPath, byte[] data) throws Exception {
        File file = new File(FOLDER, hostAndPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    public static File write(String hostAndPath, String text) throws Exception {
        return write(hostAndPath, text.getBytes(StandardCharsets.UTF_8));
    }

    /** The requests the stand-in has recorded so far. */
    public static String requests() throws Exception {
        File log = new File(FOLDER, "requests.log");
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** A full database package of the given version and the version document that offers it. */
    public static void writeFilmDB(int version) throws Exception {
        File db = File.createTempFile("film", ".db");
        db.delete();
        SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
        for (String sql : FilmDBUtil.SCHEMA) d.execSQL(sql);
        d.execSQL("INSERT INTO channel VALUES (1,'电影',1),(2,'电视剧',2),(3,'综艺',3),(4,'动漫',4)");
        d.execSQL("INSERT INTO category VALUES (11,1,'动作',1),(12,1,'喜剧',2),(21,2,'古装',1)");
        d.execSQL("INSERT INTO film_main VALUES (1,'" + FILM_ID + "','site','测试电影','http://media.example/p/1.jpg','8.5',"
                + "'中国','动作','演员甲','一部测试电影','http://www.site.example/v/1.html',0,0,1,11)");
        d.execSQL("INSERT INTO film_main VALUES (2,'" + FILM_ID + "','other','测试电影','http://media.example/p/1.jpg','8.5',"
                + "'中国','动作','演员甲','一部测试电影','http://www.other.example/v/1.html',0,0,1,11)");
        for (int i = 3; i <= 27; i++) {
            d.execSQL("INSERT INTO film_main VALUES (" + i + ",'f" + i + "','site','影片" + i + "','','7.0','美国','动作','',"
                    + "'','http://www.site.example/v/" + i + ".html',0,0,1,11)");
        }
        d.execSQL("INSERT INTO film_main VALUES (30,'series30','site','连续剧','','9.0','中国','古装','','',"
                + "'http://www.site.example/v/30.html',0,2,2,21)");
        d.execSQL("INSERT INTO film_stage VALUES (1,30,1,'第1集','http://www.site.example/v/30_1.html'),"
                + "(2,30,2,'第2集','http://www.site.example/v/30_2.html')");
        d.execSQL("INSERT INTO recommend VALUES (1,1,1,11,'http://media.example/b/1.jpg','热播','推荐',1),"
                + "(2,3,1,11,'http://media.example/b/3.jpg','新片','推荐',2),(3,30,2,21,'','好剧','推荐',3)");
        d.close();
        File zip = new File(FOLDER, "storage.example/db/film_" + version + ".zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("film.db"));
            out.write(Files.readAllBytes(db.toPath()));
            out.closeEntry();
        }
        db.delete();
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(zip.toPath()))) {
            md5.append(String.format("%02x", b));
        }
        write("storage.example/api/scrapy_update.json", "{\"current_version\":{\"min_app_ver\":1,\"version\":" + version
                + ",\"url\":\"http://storage.example/db/film_" + version + ".zip\",\"updatemode\":\"full\",\"md5\":\""
                + md5 + "\"},\"versions\":[]}");
    }
}
