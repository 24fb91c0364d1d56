/*
 * Video helpers shared by the players.
 *
 * parserWebPageDefault fetches a film's site page over HTTP and reads its video out of it. The
 * page format it reads (what a site page served to the app must hold) is plain HTML with one
 * <video> element whose <source> children give one play URL per quality, best first:
 *
 *   <video data-head="90000" data-tail="1200000">
 *     <source label="高清" src="http://media.example/film/720/index.m3u8">
 *     <source label="标清" src="480/index.m3u8">
 *   </video>
 *
 * Attribute values are in double quotes. src may be relative to the page URL; label is the
 * quality name (the position, from "1", when it is missing). data-head / data-tail (optional) are
 * the ends of the opening and the start of the ending credits in ms. A <video src="..."> without
 * <source> children gives a single quality. A src of the form "concat:URL1|URL2" lists parts that
 * (absolute URLs) are played one after the other (PluginMidWareManager.pullAwayConcat).
 * Result codes: 0 parsed, 1 the page could not be fetched (no HTTP 200), 2 no <video> in the page.
 *
 * getOriginDrawable gives the small mark drawn beside a source (origin) name, one colour per name.
 */
package com.quamevan.player.common;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.quamevan.player.common.plugins.NewVideoInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoUtil {
    private static final Pattern VIDEO = Pattern.compile("<video\\b([^>]*)>(.*?)</video>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern SOURCE = Pattern.compile("<source\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR = Pattern.compile("([\\w-]+)\\s*=\\s*\"([^\"]*)\"");
    private static final int[] ORIGIN_COLORS = {0xFF2196F3, 0xFF4CAF50, 0xFFFF9800, 0xFFE91E63, 0xFF9C27B0, 0xFF00BCD4};

    /**
     * Parses the page of the film at url. source is the site's name; every site's page is read by
     * this default parser in the same way.
     */
    public static NewVideoInfo parserWebPageDefault(String url, String source) {
        String page;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new NewVideoInfo(NewVideoInfo.CODE_NET_ERROR);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            page = out.toString("UTF-8");
        } catch (Exception e) {
            return new NewVideoInfo(NewVideoInfo.CODE_NET_ERROR);
        }
        Matcher video = VIDEO.matcher(page);
        if (!video.find()) {
            return new NewVideoInfo(NewVideoInfo.CODE_NO_VIDEO);
        }
        NewVideoInfo info = new NewVideoInfo(NewVideoInfo.CODE_OK);
        Map<String, String> attrs = attributes(video.group(1));
        putPosition(info, "head", attrs.get("data-head"));
        putPosition(info, "tail", attrs.get("data-tail"));
        addQuality(info, url, null, attrs.get("src"));
        Matcher tags = SOURCE.matcher(video.group(2));
        while (tags.find()) {
            Map<String, String> s = attributes(tags.group(1));
            addQuality(info, url, s.get("label"), s.get("src"));
        }
        return info;
    }

    private static void addQuality(NewVideoInfo info, String pageUrl, String label, String src) {
        if (src == null) {
            return;
        }
        String abs = src;
        if (!src.startsWith("concat:")) {
            try {
                abs = new URL(new URL(pageUrl), src).toString();
            } catch (Exception ignored) {
                // kept as given
            }
        }
        info.getQualities().put(label != null ? label : String.valueOf(info.getQualities().size() + 1), abs);
    }

    private static void putPosition(NewVideoInfo info, String key, String value) {
        if (value != null && value.trim().matches("\\d+")) {
            info.getExtra().put(key, Long.valueOf(value.trim()));
        }
    }

    private static Map<String, String> attributes(String tag) {
        Map<String, String> map = new HashMap<>();
        Matcher m = ATTR.matcher(tag);
        while (m.find()) {
            map.put(m.group(1).toLowerCase(), m.group(2));
        }
        return map;
    }

    public static Drawable getOriginDrawable(String origin) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        int hash = origin == null ? 0 : origin.hashCode();
        drawable.setColor(ORIGIN_COLORS[(hash & 0x7fffffff) % ORIGIN_COLORS.length]);
        return drawable;
    }
}
