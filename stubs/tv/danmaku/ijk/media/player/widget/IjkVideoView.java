/*
 * Stand-in for ijkplayer's IjkVideoView (a native decoder and renderer that can't be had here).
 * It is a plain View that draws nothing. It really reads the stream it is given, so its player
 * events follow the data: an HLS playlist is fetched and its segments are read one by one (the
 * position advances by their #EXTINF durations); an ffconcat file plays its entries in turn; any
 * other URL or local file is read as bytes at a nominal 1 Mbit/s (125 bytes per ms), and a local
 * file that is still growing is waited for. Prepared is reported after the first data, the
 * position advances with the clock but never past the data read, and completion is reported at
 * the end of the data. Callbacks arrive on the main thread.
 */
package tv.danmaku.ijk.media.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IjkVideoView extends View {
    /** Set by the application in debug builds; the stand-in only logs more when it is on. */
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
    private volatile boolean playing;
    private boolean prepared;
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

    /** Starts reading the stream at the path or URL; playback starts once start() is called. */
    public void setVideoPath(String path) {
        this.path = path;
        durationMs = 0;
        prepared = false;
        open(0, true);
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

    public synchronized int getCurrentPosition() {
        if (playing) {
            long now = System.nanoTime();
            // The clock stops while the data read so far has been played (buffering).
            positionMs = Math.min(positionMs + (now - clockAt) / 1000000L, bufferedMs);
            clockAt = now;
        }
        return (int) positionMs;
    }

    public int getDuration() {
        return (int) durationMs;
    }

    /** Restarts reading at the position; the data before it is skipped. */
    public void seekTo(int msec) {
        if (path != null) {
            open(msec, !prepared);
        }
    }

    public void stopPlayback() {
        path = null;
        playing = false;
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    private synchronized void open(final long startMs, final boolean reportPrepared) {
        if (worker != null) {
            worker.interrupt();
        }
        positionMs = startMs;
        clockAt = System.nanoTime();
        bufferedMs = startMs;
        final String url = path;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                read(url, startMs, reportPrepared);
            }
        }, "IjkVideoView");
        worker.start();
    }

    private void read(String url, long startMs, boolean reportPrepared) {
        Thread self = Thread.currentThread();
        try {
            List<String[]> entries = new ArrayList<>();
            boolean live = listEntries(url, entries, null);
            Set<String> seen = new HashSet<>();
            long total = 0;
            for (String[] e : entries) {
                total += e[1] == null ? 0 : Long.parseLong(e[1]);
            }
            if (!live && total > 0) {
                durationMs = total;
            }
            long at = 0;
            int idle = 0;
            for (int i = 0; ; i++) {
                if (i == entries.size()) {
                    // A live playlist (no #EXT-X-ENDLIST) is fetched again for its new segments.
                    if (!live || idle++ > 3) {
                        break;
                    }
                    Thread.sleep(2000);
                    listEntries(url, entries, seen);
                    i--;
                    continue;
                }
                String[] e = entries.get(i);
                seen.add(e[0]);
                Long len = e[1] == null ? null : Long.valueOf(e[1]);
                if (len != null && at + len <= startMs) {
                    at += len;
                    continue;
                }
                idle = 0;
                at = readEntry(e[0], len, at, startMs, self, reportPrepared);
                reportPrepared = false;
            }
            waitForClock(bufferedMs, self);
            post(self, 0);
        } catch (InterruptedException ignored) {
            // stopped or restarted by a seek
        } catch (Exception e) {
            if (isDebug) {
                e.printStackTrace();
            }
            post(self, -1004);
        }
    }

    /** Reads one entry; returns the stream time at its end. */
    private long readEntry(String url, Long lenMs, long at, long startMs, Thread self, boolean reportPrepared) throws Exception {
        boolean local = !url.contains("://") || url.startsWith("file://");
        InputStream in;
        if (local) {
            in = new FileInputStream(url.startsWith("file://") ? url.substring(7) : url);
        } else {
            URLConnection conn = new URL(url).openConnection();
            in = conn.getInputStream();
            if (lenMs == null && durationMs == 0 && conn.getContentLengthLong() > 0) {
                durationMs = conn.getContentLengthLong() / BYTES_PER_MS;
            }
        }
        try {
            byte[] buf = new byte[16384];
            long bytes = 0;
            int stalls = 0;
            while (true) {
                int n = in.read(buf);
                if (self.isInterrupted()) {
                    throw new InterruptedException();
                }
                if (n < 0) {
                    // A local file that the download engine is still writing grows; wait for it.
                    if (!local || lenMs != null || stalls++ > 10) {
                        break;
                    }
                    Thread.sleep(500);
                    continue;
                }
                stalls = 0;
                bytes += n;
                if (lenMs == null) {
                    long t = at + bytes / BYTES_PER_MS;
                    if (t >= startMs) {
                        bufferedMs = t;
                        if (reportPrepared) {
                            reportPrepared = false;
                            post(self, 1);
                        }
                        waitForClock(t - 10000, self);
                    }
                }
            }
            long end = lenMs != null ? at + lenMs : at + bytes / BYTES_PER_MS;
            bufferedMs = Math.max(bufferedMs, end);
            if (reportPrepared) {
                post(self, 1);
            }
            waitForClock(end - 10000, self);
            return end;
        } finally {
            in.close();
        }
    }

    /** Waits until the playback position reaches ms (the reader stays ten seconds ahead). */
    private void waitForClock(long ms, Thread self) throws InterruptedException {
        while (getCurrentPosition() < ms) {
            Thread.sleep(100);
            if (self.isInterrupted()) {
                throw new InterruptedException();
            }
        }
    }

    /**
     * Fills entries with {url, duration ms or null}. Returns true for a live playlist. With seen
     * given, only entries not in it are added.
     */
    private static boolean listEntries(String url, List<String[]> entries, Set<String> seen) throws Exception {
        boolean local = !url.contains("://") || url.startsWith("file://");
        String first = null;
        List<String> lines = new ArrayList<>();
        InputStream in = local ? new FileInputStream(url.startsWith("file://") ? url.substring(7) : url) : new URL(url).openStream();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            first = reader.readLine();
            if (first != null && (first.startsWith("#EXTM3U") || first.startsWith("ffconcat"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line.trim());
                }
            }
        } finally {
            in.close();
        }
        if (first == null || (!first.startsWith("#EXTM3U") && !first.startsWith("ffconcat"))) {
            entries.add(new String[]{url, null});
            return false;
        }
        boolean live = first.startsWith("#EXTM3U");
        String dur = null;
        boolean variant = false;
        for (String line : lines) {
            if (line.startsWith("file ")) {
                entries.add(new String[]{line.substring(5).replaceAll("^'|'$", ""), null});
            } else if (line.startsWith("#EXTINF:")) {
                String s = line.substring(8);
                int comma = s.indexOf(',');
                dur = String.valueOf((long) (Double.parseDouble(comma < 0 ? s : s.substring(0, comma)) * 1000));
            } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                variant = true;
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                live = false;
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                String abs = local ? line : new URL(new URL(url), line).toString();
                if (variant) {
                    // A master playlist: play its first variant.
                    return listEntries(abs, entries, seen);
                }
                if (seen == null || !seen.contains(abs)) {
                    entries.add(new String[]{abs, dur});
                }
                dur = null;
            }
        }
        return live;
    }

    /** 1 prepared, 0 completion, other values errors; dropped once the reader is replaced. */
    private void post(final Thread from, final int what) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (from != worker || listener == null) {
                    return;
                }
                if (what == 1) {
                    prepared = true;
                    listener.onPrepared(IjkVideoView.this);
                } else if (what == 0) {
                    playing = false;
                    listener.onCompletion(IjkVideoView.this);
                } else {
                    playing = false;
                    listener.onError(IjkVideoView.this, what);
                }
            }
        });
    }
}
