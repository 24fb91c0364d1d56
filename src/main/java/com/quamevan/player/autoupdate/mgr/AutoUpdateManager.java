/*
 * App update: asks the update host whether a newer build exists and downloads its package.
 *
 * Check: GET getCheckUrl(ctx), i.e.
 *   http://api.videoapp.example/app/check_update?pkg=<package>&version_code=<versionCode>&channel=<CHANNEL_NAME>
 * Answer, a JSON object:
 *   {"code": 200, "version_code": 120, "version_name": "1.2.0",
 *    "url": "http://api.videoapp.example/app/tv_1.2.0.apk", "desc": "what is new"}
 *   code           200 when the host could check; any other value is a check error
 *   version_code   versionCode of the latest build; above the app's own means an update
 *   version_name, desc  shown by the update dialog (desc may be absent)
 *   url            the package StartDownload fetches
 * Results: checkIsNewVersion returns 0 newer build, 1 already latest, 2 network error, 3 answer not
 * parsable, 9 check error (code not 200, or the app's own version unknown). CheckNewVersion posts
 * AutoUpdateEvent 1807 (UpdateInfo, m_nStatusCode 200) for 0, 1812 for 1, 1814 for 3.
 * StartDownload saves the package and posts 1810 with its path; StopDownloading ends it.
 */
package com.quamevan.player.autoupdate.mgr;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.UtilBase;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AutoUpdateManager {
    private static final String CHECK_URL = "http://api.videoapp.example/app/check_update";

    private UpdateInfo mUpdateInfo = null;
    private volatile boolean mStopDownload = false;

    public static String getCheckUrl(Context ctx) {
        String channel = UtilBase.getMetaData(ctx, "CHANNEL_NAME");
        return CHECK_URL + "?pkg=" + ctx.getPackageName() + "&version_code=" + getVersionCode(ctx)
                + "&channel=" + (channel == null ? "" : Uri.encode(channel));
    }

    /** Blocking; the result comes back as AutoUpdateEvent. */
    public void CheckNewVersion(String url) {
        UpdateInfo info = new UpdateInfo();
        int state = check(UtilBase.getAppContext(), url, info);
        if (state == 0) {
            EventBus.getDefault().post(new AutoUpdateEvent(1807, info));
        } else if (state == 1) {
            EventBus.getDefault().post(new AutoUpdateEvent(1812, null));
        } else if (state == 3) {
            EventBus.getDefault().post(new AutoUpdateEvent(1814, null));
        }
    }

    /** Blocking; fills out and returns the state (see the header). */
    public static int checkIsNewVersion(Context ctx, UpdateInfo out) {
        return check(ctx, getCheckUrl(ctx), out);
    }

    private static int check(Context ctx, String url, UpdateInfo out) {
        String answer;
        try {
            HttpURLConnection conn = open(url);
            try {
                answer = new String(readAll(conn.getInputStream()), "UTF-8");
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            LogUtil.e(e);
            return 2;
        }
        try {
            JSONObject js = new JSONObject(answer);
            out.m_nStatusCode = js.getInt("code");
            if (out.m_nStatusCode != 200) {
                return 9;
            }
            out.m_nVersionCode = js.getInt("version_code");
            out.m_strVersionName = js.getString("version_name");
            out.m_strUrl = js.getString("url");
            out.m_strDesc = js.optString("desc");
        } catch (JSONException e) {
            LogUtil.e(e);
            return 3;
        }
        int own = getVersionCode(ctx);
        if (own < 0) {
            return 9;
        }
        return out.m_nVersionCode > own ? 0 : 1;
    }

    public void setUpdateInfo(UpdateInfo info) {
        mUpdateInfo = info;
    }

    public UpdateInfo getUpdateInfo() {
        return mUpdateInfo;
    }

    /**
     * Blocking: downloads the package of the stored UpdateInfo next to the app's external files
     * (cache dir when there is no external storage), then posts 1810 with its path. A failed or
     * stopped download leaves no file and posts nothing.
     */
    public void StartDownload() {
        mStopDownload = false;
        UpdateInfo info = mUpdateInfo;
        if (info == null || info.m_strUrl == null) {
            return;
        }
        Context ctx = UtilBase.getAppContext();
        File dir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = ctx.getCacheDir();
        }
        String name = Uri.parse(info.m_strUrl).getLastPathSegment();
        File apk = new File(dir, name == null ? "update.apk" : name);
        File tmp = new File(apk.getPath() + ".tmp");
        try {
            HttpURLConnection conn = open(info.m_strUrl);
            OutputStream out = null;
            try {
                InputStream in = conn.getInputStream();
                out = new FileOutputStream(tmp);
                byte[] buf = new byte[8192];
                int n;
                while (!mStopDownload && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                in.close();
            } finally {
                if (out != null) {
                    out.close();
                }
                conn.disconnect();
            }
            if (!mStopDownload && (!apk.exists() || apk.delete()) && tmp.renameTo(apk)) {
                EventBus.getDefault().post(new AutoUpdateEvent(1810, apk.getAbsolutePath()));
                return;
            }
        } catch (IOException e) {
            LogUtil.e(e);
        }
        tmp.delete();
    }

    public void StopDownloading() {
        mStopDownload = true;
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(20000);
        return conn;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        } finally {
            in.close();
        }
    }

    private static int getVersionCode(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
