/*
 * Stand-in for ijkplayer's IjkVideoView (a native decoder and renderer that can't be had here):
 * a plain View that draws nothing but really reads the stream it is given, so that its events
 * follow the data. An HLS playlist is fetched and its segments read in turn (the position moves
 * by their #EXTINF durations; a master playlist plays its first variant); an ffconcat file plays
 * its entries in turn; any other URL or local file is read as bytes at a nominal 1 Mbit/s (125
 * bytes per ms; the duration follows an HTTP Content-Length or a local file's size), and a local
 * file that stops growing for 5 s has ended (the download engine may still be writing it).
 * Prepared comes after the first data, the position moves with the clock but never past the data
 * read (the reader keeps 10 s ahead), completion comes at the end of the data. Callbacks arrive on
 * the main thread.
 */
package tv.danmaku.ijk.media.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class IjkVideoView extends View {
    /** Set by the application in debug builds; the stand-in then prints read errors. */
    public static boolean isDebug;

    private static final long BYTES_PER_MS = 125;

    public interface Listener {
        void onPrepared(IjkVideoView view);

        void onCompletion(IjkVideoView view);

        void onError(IjkVideoView view, int what);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private Listener listener;
    private String path;
    private Thread worker;
    private boolean prepared;
    private volatile boolean playing;
    private volatile long bufferedMs;
    private volatile long durationMs;
    private long positionMs;
    private long clockAt;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Starts reading the stream; playback starts with start(). */
    public void setVideoPath(String path) {
        this.path = path;
        durationMs = 0;
        prepared = false;
        open(0);
    }

    public synchronized void start() {
        if (!playing) {
            clockAt = System.nanoTime();
            playing = true;
        }
    }

    public synchronized void pause() {
        getCurrentPosition();
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** The position in ms; the clock stops while the data read so far has been played. */
    public synchronized int getCurrentPosition() {
        if (playing) {
            long now = System.nanoTime();
            positionMs = Math.min(positionMs + (now - clockAt) / 1000000L, bufferedMs);
            clockAt = now;
        }
        return (int) positionMs;
    }

    /** 0 while unknown. */
    public int getDuration() {
        return (int) durationMs;
    }

    /** Reads again from the position; the data before it is skipped. */
    public void seekTo(int msec) {
        if (path != null) {
            open(msec);
        }
    }

    public synchronized void stopPlayback() {
        path = null;
        playing = false;
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    private synchronized void open(final long startMs) {
        if (worker != null) {
            worker.interrupt();
        }
        positionMs = startMs;
        bufferedMs = startMs;
        clockAt = System.nanoTime();
        final String url = path;
        worker = new Thread(() -> read(url, startMs), "IjkVideoView");
        worker.start();
    }

    private void read(String url, long startMs) {
        Thread self = Thread.currentThread();
        try {
            List<String[]> entries = new ArrayList<>();
            listEntries(url, entries);
            long at = 0;
            for (String[] e : entries) {
                at += e[1] == null ? 0 : Long.parseLong(e[1]);
            }
            durationMs = Math.max(durationMs, at);
            at = 0;
            for (String[] e : entries) {
                Long len = e[1] == null ? null : Long.valueOf(e[1]);
                if (len != null && at + len <= startMs) {
                    at += len;
                    continue;
                }
                at = readEntry(e[0], len, at, startMs, self);
            }
            waitFor(bufferedMs, self);
            post(self, 0);
        } catch (InterruptedException ignored) {
            // stopped, or restarted by a seek
        } catch (Exception e) {
            if (isDebug) {
                e.printStackTrace();
            }
            post(self, -1004);
        }
    }

    private static boolean isLocal(String url) {
        return !url.contains("://") || url.startsWith("file://");
    }

    private static File localFile(String url) {
        return new File(url.startsWith("file://") ? url.substring(7) : url);
    }

    private static InputStream open(String url, URLConnection[] conn) throws Exception {
        if (isLocal(url)) {
            return new FileInputStream(localFile(url));
        }
        conn[0] = new URL(url).openConnection();
        return conn[0].getInputStream();
    }

    /** Reads one entry (length in ms, or null for bytes); returns the stream time at its end. */
    private long readEntry(String url, Long lenMs, long at, long startMs, Thread self) throws Exception {
        URLConnection[] conn = new URLConnection[1];
        try (InputStream in = open(url, conn)) {
            if (lenMs == null && conn[0] != null && conn[0].getContentLengthLong() > 0) {
                durationMs = Math.max(durationMs, at + conn[0].getContentLengthLong() / BYTES_PER_MS);
            }
            byte[] buf = new byte[16384];
            long bytes = 0;
            for (int n, stalls = 0; ; ) {
                n = in.read(buf);
                if (lenMs == null && conn[0] == null) {
                    // a local file's duration is its size so far
                    durationMs = Math.max(durationMs, at + localFile(url).length() / BYTES_PER_MS);
                }
                if (self.isInterrupted()) {
                    throw new InterruptedException();
                }
                if (n < 0) {
                    if (lenMs != null || conn[0] != null || stalls++ >= 10) {
                        break;
                    }
                    Thread.sleep(500);
                    continue;
                }
                stalls = 0;
                bytes += n;
                if (lenMs == null && at + bytes / BYTES_PER_MS >= startMs) {
                    ready(at + bytes / BYTES_PER_MS, self);
                }
            }
            long end = lenMs != null ? at + lenMs : at + bytes / BYTES_PER_MS;
            ready(Math.max(end, bufferedMs), self);
            return end;
        }
    }

    /** Data up to ms is read: prepared on the first data, then wait to stay 10 s ahead. */
    private void ready(long ms, Thread self) throws InterruptedException {
        bufferedMs = ms;
        if (!prepared) {
            prepared = true;
            post(self, 1);
        }
        waitFor(ms - 10000, self);
    }

    private void waitFor(long ms, Thread self) throws InterruptedException {
        while (getCurrentPosition() < ms) {
            Thread.sleep(100);
            if (self.isInterrupted()) {
                throw new InterruptedException();
            }
        }
    }

    /** Fills entries with {url, duration ms or null}. */
    private static void listEntries(String url, List<String[]> entries) throws Exception {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(open(url, new URLConnection[1]), "UTF-8"))) {
            String first = reader.readLine();
            if (first == null || !(first.startsWith("#EXTM3U") || first.startsWith("ffconcat"))) {
                entries.add(new String[]{url, null});
                return;
            }
            for (String line; (line = reader.readLine()) != null; ) {
                lines.add(line.trim());
            }
        }
        String dur = null;
        boolean variant = false;
        for (String line : lines) {
            if (line.startsWith("file ")) {
                entries.add(new String[]{line.substring(5).replaceAll("^'|'$", ""), null});
            } else if (line.startsWith("#EXTINF:")) {
                dur = String.valueOf((long) (Double.parseDouble(line.substring(8).split(",")[0]) * 1000));
            } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                variant = true;
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                String abs = isLocal(url) ? line : new URL(new URL(url), line).toString();
                if (variant) {
                    listEntries(abs, entries);
                    return;
                }
                entries.add(new String[]{abs, dur});
                dur = null;
            }
        }
    }

    /** 1 prepared, 0 completion, other values errors; dropped once the reader was replaced. */
    private void post(final Thread from, final int what) {
        main.post(() -> {
            if (from != worker || listener == null) {
                return;
            }
            if (what == 1) {
                listener.onPrepared(this);
            } else {
                playing = false;
                if (what == 0) {
                    listener.onCompletion(this);
                } else {
                    listener.onError(this, what);
                }
            }
        });
    }
}
