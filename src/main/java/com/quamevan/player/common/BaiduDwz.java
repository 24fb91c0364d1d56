package com.quamevan.player.common;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Short links through the dwz.cn short-link service: POST http://dwz.cn/create.php with the form
 * field url=LONG_URL; the answer is JSON {"status":0,"tinyurl":"http://dwz.cn/XXXX",...} (status
 * other than 0 is a failure).
 */
public class BaiduDwz {
    private static final String CREATE_URL = "http://dwz.cn/create.php";

    /**
     * Blocking. The short link, or "" when the service can't give one (callers then build their
     * own fallback text).
     */
    public static String createShortUrl(String longUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(CREATE_URL).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(("url=" + URLEncoder.encode(longUrl, "UTF-8")).getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            return json.optInt("status", -1) == 0 ? json.optString("tinyurl", "") : "";
        } catch (Exception e) {
            LogUtil.e(e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
