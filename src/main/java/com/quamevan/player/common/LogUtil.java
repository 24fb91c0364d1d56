/*
 * d and both e overloads send the line to logcat and then pass it to write. write owns the one
 * shared file writer, and write and exit are synchronized on the class so a close never
 * interleaves with a write.
 */
package com.quamevan.player.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log. d() writes only in debug builds, e() always; debug builds also append every line
 * to files/log/app.log, which exit() flushes and closes before the process ends.
 */
public class LogUtil {
    private static final String TAG = "quamevan";
    /**
     * Opened lazily by the first write, and set back to null by exit.
     */
    private static Writer sink;

    /**
     * The parts (strings, numbers, booleans) are joined into one line.
     */
    public static void d(Object... parts) {
        // Checked before the line is built, so release builds pay nothing for d calls.
        if (!UtilBase.isDebug()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        Log.d(TAG, sb.toString());
        write("D", sb.toString());
    }

    public static void e(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.e(TAG, String.valueOf(msg));
        write("E", msg);
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
        write("E", Log.getStackTraceString(throwable));
    }

    /**
     * Once the writer is null, the next write reopens the file in append mode, so logging after
     * exit still lands in the file.
     */
    public static synchronized void exit() {
        if (sink != null) {
            try {
                sink.close();
            } catch (IOException ignored) {
            }
            sink = null;
        }
    }

    private static synchronized void write(String level, String msg) {
        Context context = UtilBase.getAppContext();
        // e calls write in every build, so this check keeps release builds away from the file. A
        // null context covers logging that happens before UtilBase has its context.
        if (context == null || !UtilBase.isDebug()) {
            return;
        }
        try {
            if (sink == null) {
                File dir = new File(context.getFilesDir(), "log");
                dir.mkdirs();
                // The append flag keeps earlier runs' lines, so the file grows across launches.
                sink = new FileWriter(new File(dir, "app.log"), true);
            }
            String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            sink.write(time + " " + level + " " + msg + "\n");
            // Each line is flushed at once so nothing is lost if the process dies without exit.
            sink.flush();
        } catch (IOException e) {
            // The failure goes only to logcat. Routing it through e would call write again.
            Log.e(TAG, "log file", e);
        }
    }
}
