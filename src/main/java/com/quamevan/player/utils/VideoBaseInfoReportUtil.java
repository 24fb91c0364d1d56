/*
 * Play statistics: each play that starts (reportTj, "统计") and each play that fails
 * (reportFailed) is posted as an HTML form (UTF-8, application/x-www-form-urlencoded) to the
 * stats host on a background thread:
 *   POST http://api.videoapp.example/gsbtools/play_tj      film_id, real_film_id, stage_id, stage_name,
 *        name, source, quality, position, channel, version
 *   POST http://api.videoapp.example/gsbtools/play_failed  film_id, real_film_id, stage_id, stage_name,
 *        name, source, err_code, channel, version
 * A null value is sent as an empty field. The answer is not read beyond its status.
 */
package com.quamevan.player.utils;

import android.content.Context;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;
import com.wmshua.player.db.film.bean.FilmMain;
import com.wmshua.player.db.film.bean.FilmStage;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class VideoBaseInfoReportUtil {
    private static final String TJ_URL = "http://api.videoapp.example/gsbtools/play_tj";
    private static final String FAILED_URL = "http://api.videoapp.example/gsbtools/play_failed";

    /** How a play started: the quality chosen and the start position in ms. */
    public static class PlayExt {
        final String quality;
        final long position;

        public PlayExt(String quality, long position) {
            this.quality = quality;
            this.position = position;
        }
    }

    /** A null channel or version means the app's own (manifest CHANNEL_NAME, version name). */
    public static void reportTj(Context context, FilmMain main, FilmStage stage, String name, PlayExt ext, String channel, String version) {
        post(TJ_URL, form(context, main, stage, name, channel, version)
                + field("source", main == null ? null : main.getSource())
                + field("quality", ext.quality) + field("position", String.valueOf(ext.position)));
    }

    public static void reportFailed(Context context, FilmMain main, FilmStage stage, String name, String sourceType, int errCode) {
        post(FAILED_URL, form(context, main, stage, name, null, null)
                + field("source", sourceType) + field("err_code", String.valueOf(errCode)));
    }

    private static String form(Context context, FilmMain main, FilmStage stage, String name, String channel, String version) {
        return "film_id=" + encode(main == null ? null : main.getFilm_id())
                + field("real_film_id", main == null ? null : String.valueOf(main.getId()))
                + field("stage_id", stage == null ? null : String.valueOf(stage.getId()))
                + field("stage_name", stage == null ? null : stage.getName())
                + field("name", name)
                + field("channel", channel != null ? channel : UtilBase.getMetaData(context, "CHANNEL_NAME"))
                + field("version", version != null ? version : UtilBase.getVersionName());
    }

    private static String field(String key, String value) {
        return "&" + key + "=" + encode(value);
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void post(final String url, final String body) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    conn.getResponseCode();
                } catch (Exception e) {
                    LogUtil.e(e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }, "play-report").start();
    }
}
