/*
 * Debug-build log capture: while it runs, the app's logcat output is copied to
 * <external files>/log/log_<yyyyMMdd_HHmmss>.txt (files dir without external storage), so logs of
 * a TV box can be read without adb. On API 26+ it runs in the foreground with a notification.
 */
package com.quamevan.tv.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.quamevan.player.common.LogUtil;
import com.quamevan.tv.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The logcat child process whose output is being copied, or null while nothing is captured.
 * onStartCommand starts a capture only when it is null, and onDestroy kills the process and sets
 * it back to null.
 */
public class LogService extends Service {
    private static final String CHANNEL_ID = "log_service";
    private Process mLogcat = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only API 26 and above need a notification channel and a foreground notification. Each
        // start command registers the channel again under the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.log_service_running), NotificationManager.IMPORTANCE_LOW));
            startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(getString(R.string.log_service_running)).build());
        }
        // A second start command while logcat is running does not start another copy.
        if (mLogcat == null) {
            startCapture();
        }
        // START_STICKY has the system restart the service after it is killed. The intent is never
        // read, so a restart with a null intent still starts a capture.
        return START_STICKY;
    }

    private void startCapture() {
        File dir = getExternalFilesDir("log");
        // getExternalFilesDir returns null when external storage is not available, so the log goes
        // under internal files instead.
        if (dir == null) {
            dir = new File(getFilesDir(), "log");
        }
        dir.mkdirs();
        // The file name has a resolution of one second. Opening in append mode means two captures
        // in the same second share one file instead of overwriting it.
        final File file = new File(dir, "log_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt");
        try {
            mLogcat = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time"});
        } catch (IOException e) {
            LogUtil.e(e);
            stopSelf();
            return;
        }
        final InputStream in = mLogcat.getInputStream();
        // The copy runs on its own thread because read blocks until logcat writes. The loop ends
        // when destroying the process closes the stream (-1) or makes a read throw.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = new FileOutputStream(file, true);
                    try {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            // Each chunk is flushed so the file stays current even if the process
                            // dies.
                            out.flush();
                        }
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    LogUtil.e(e);
                }
            }
        }, "LogService").start();
        LogUtil.d("LogService writes ", file.getAbsolutePath());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLogcat != null) {
            mLogcat.destroy();
            mLogcat = null;
        }
    }
}
