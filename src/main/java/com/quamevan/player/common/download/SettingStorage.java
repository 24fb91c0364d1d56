/*
 * Measures how fast a storage path writes and reads, and reports each stage as an EventBus message
 * carrying an instance of this same class. checkIOSpeed starts a worker thread that checks the
 * directory and then hands a hidden temporary file to measure. measure times four phases on that
 * one file: sequential write, sequential read, random 4 KB writes and random 4 KB reads. It posts
 * 1702 after each of the first three phases and returns the rates that go out as 1704; an
 * IOException becomes 1703.
 */
package com.quamevan.player.common.download;

import android.content.ContentValues;

import com.quamevan.player.common.R;
import com.quamevan.player.common.UtilBase;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;

/**
 * EventBus message of the storage settings, and the disk-speed test that posts it: 1701 start
 * (String detail), 1411 path missing (String path), 1702 next step, 1703 failed (String detail),
 * 1704 done (ContentValues of Doubles: avg_mbps_sr/sw sequential read/write and avg_mbps_rr/rw,
 * avg_iops_rr/rw random 4 KB read/write). 1705 (String path) is posted by the speed dialog when
 * the path is fast enough.
 */
public class SettingStorage {
    /**
     * 4 MB is a multiple of both block sizes: the sequential loop writes exactly 64 blocks of 64
     * KB, and the random phases choose among 1024 aligned 4 KB slots.
     */
    private static final int SEQ_SIZE = 4 * 1024 * 1024;
    private static final int BLOCK = 64 * 1024;
    private static final int RANDOM_BLOCK = 4 * 1024;
    private static final int RANDOM_COUNT = 256;
    private static final double MB = 1024 * 1024;

    public int mMsgType;
    public Object mMsgData;

    public SettingStorage(int msgType, Object data) {
        mMsgType = msgType;
        mMsgData = data;
    }

    /**
     * Measures the path on a worker thread with a 4 MB temporary file that is deleted afterwards.
     */
    public static void checkIOSpeed(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(1701, UtilBase.getAppContext().getString(R.string.download_iospeed_start, path));
                File dir = new File(path);
                // A missing directory ends the test before any file is made, so only 1701 and 1411
                // are posted.
                if (!dir.isDirectory()) {
                    post(1411, path);
                    return;
                }
                File file = new File(dir, ".iospeed.tmp");
                try {
                    post(1704, measure(file));
                } catch (IOException e) {
                    post(1703, e.getMessage() != null ? e.getMessage() : e.toString());
                } finally {
                    // Runs after success and after failure alike, so the 4 MB file never stays on
                    // the volume.
                    file.delete();
                }
            }
        }, "iospeed").start();
    }

    private static ContentValues measure(File file) throws IOException {
        byte[] buf = new byte[BLOCK];
        new Random().nextBytes(buf);
        ContentValues values = new ContentValues();

        long start = System.nanoTime();
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int done = 0; done < SEQ_SIZE; done += BLOCK) {
                out.write(buf);
            }
            // Forces the data onto the storage before the clock stops, so the write rate is not
            // just the speed of the page cache.
            out.getFD().sync();
        }
        // For example, 4 MB written in 0.5 s gives 4 / 0.5 = 8.0 MB/s.
        values.put("avg_mbps_sw", SEQ_SIZE / MB / seconds(start));
        post(1702, null);

        start = System.nanoTime();
        try (FileInputStream in = new FileInputStream(file)) {
            while (in.read(buf) > 0) {
                // read through
            }
        }
        values.put("avg_mbps_sr", SEQ_SIZE / MB / seconds(start));
        post(1702, null);

        Random random = new Random();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            start = System.nanoTime();
            for (int i = 0; i < RANDOM_COUNT; i++) {
                // nextInt(1024) times 4096 gives offsets from 0 to 4190208, so each 4 KB write
                // stays inside the 4 MB file.
                raf.seek((long) random.nextInt(SEQ_SIZE / RANDOM_BLOCK) * RANDOM_BLOCK);
                raf.write(buf, 0, RANDOM_BLOCK);
            }
            raf.getFD().sync();
            double secs = seconds(start);
            // 256 blocks of 4 KB make 1 MB, so 0.25 s gives 4 MB/s and 1024 IOPS.
            values.put("avg_mbps_rw", RANDOM_COUNT * RANDOM_BLOCK / MB / secs);
            values.put("avg_iops_rw", RANDOM_COUNT / secs);
            post(1702, null);

            start = System.nanoTime();
            for (int i = 0; i < RANDOM_COUNT; i++) {
                raf.seek((long) random.nextInt(SEQ_SIZE / RANDOM_BLOCK) * RANDOM_BLOCK);
                raf.readFully(buf, 0, RANDOM_BLOCK);
            }
            secs = seconds(start);
            values.put("avg_mbps_rr", RANDOM_COUNT * RANDOM_BLOCK / MB / secs);
            values.put("avg_iops_rr", RANDOM_COUNT / secs);
        }
        return values;
    }

    private static double seconds(long startNanos) {
        // Clamped to one nanosecond so no rate is divided by an elapsed time of zero.
        return Math.max(System.nanoTime() - startNanos, 1) / 1e9;
    }

    private static void post(int type, Object data) {
        EventBus.getDefault().post(new SettingStorage(type, data));
    }
}
