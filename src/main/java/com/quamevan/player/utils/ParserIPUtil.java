package com.quamevan.player.utils;

import android.app.Activity;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.utils.SettingAttributeUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Learns the device's public IP address from an IP lookup page (the first IPv4 address in it)
 * and keeps it in SettingAttributeUtil.
 */
public class ParserIPUtil {
    private static final Pattern IPV4 = Pattern.compile("\\b(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})\\b");

    /**
     * Blocking; the stored address is left as it was when the page can't be read or holds none.
     */
    public static void parseIp3(String url, Activity activity) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                page.write(buf, 0, n);
            }
            in.close();
            // The page's charset varies; the address is ASCII either way.
            Matcher m = IPV4.matcher(page.toString("ISO-8859-1"));
            if (m.find()) {
                SettingAttributeUtil.setIpStr(m.group(1));
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
