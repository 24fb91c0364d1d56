/*
 * Drives the download service end to end under Robolectric. Files are written to StandIn under
 * media.example and requested through VideoPlayController.download, as the player does. Each
 * request is then followed through the DownloadTaskEvent messages that the test collects from the
 * EventBus. first scans the collected events for a message type with a matching payload, and await
 * polls until one appears, so the tests wait on messages rather than on fixed delays. The test
 * registers with the bus before each test and unregisters after it. It starts the app through
 * Remote where the service has to run.
 */
package com.quamevan.player.download;

import android.content.*;
import android.net.*;
import android.os.Environment;

import com.quamevan.player.common.download.*;
import com.quamevan.player.common.download.DownloadManagerXL.DownloadRawTask;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.player.utils.VideoPlayController;
import com.quamevan.tv.Remote;
import com.quamevan.tv.StandIn;
import com.quamevan.tv.activity.HomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * A copy-on-write list, because events may be added on other threads while the test thread
     * iterates over them in first.
     */
    private final List<DownloadTaskEvent> events = new CopyOnWriteArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();
    private final Remote remote = new Remote();

    @Subscribe
    public void onEvent(DownloadTaskEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        EventBus.getDefault().register(this);
    }

    @After
    public void end() {
        EventBus.getDefault().unregister(this);
    }

    /** Serves a file and asks for it as the player does. */
    private byte[] request(int mode, String name) throws Exception {
        // The size grows with the name, so the files of one test differ in length: a.mp4 gives
        // 105,000 bytes and bb.mp4 106,000. Random content makes the byte-for-byte comparison
        // meaningful.
        byte[] data = new byte[100000 + name.length() * 1000];
        new Random().nextBytes(data);
        StandIn.write("media.example/v/" + name, data);
        String url = "http://media.example/v/" + name;
        // The first argument chooses the task kind: the tests use 1 for a play task and 0 for a
        // download task.
        VideoPlayController.download(mode, url, url, "site", StandIn.FILM_ID, null, null, 1L, "", name);
        return data;
    }

    private <T> T first(int type, Predicate<T> test) {
        // The casts are unchecked. The caller must give a T that matches the payload of that
        // message type, otherwise the predicate fails with a ClassCastException.
        for (DownloadTaskEvent e : events) if (e.mMsgType == type && test.test((T) e.mMsgData)) return (T) e.mMsgData;
        return null;
    }

    private <T> T await(int type, Predicate<T> test) throws Exception {
        // Fails the test if no match arrives within the wait limit, then returns the first match.
        assertTrue(remote.waitFor(() -> first(type, test) != null, 20));
        return first(type, test);
    }

    /** This app's feedback: services of earlier tests save elsewhere. */
    private Predicate<TaskCookFeedback> created(String name, String in) {
        // A payload matches by the suffix of its initial URL and by an exact save path;
        // String.valueOf turns a null URL into "null", which matches no name.
        return f -> String.valueOf(f.mInitUrl).endsWith("/" + name) && in.equals(f.mSavePath);
    }

    private void startHome() throws Exception {
        remote.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        assertTrue(remote.waitFor(() -> remote.current() instanceof HomeActivity, 30));
    }

    @Test
    public void tasksAskedForAfterTheAppStartsDownloadToTheEnd() throws Exception {
        startHome();
        // A play task runs on mobile data too, into the play cache of the first run's default location.
        String dir = CacheSettingUtil.convertDisk2FullPath(Environment.getExternalStorageDirectory().getPath());
        byte[] data = request(1, "play.mp4");
        TaskCookFeedback fb = await(1011, created("play.mp4", ClearCacheUtil.getCacheDir(dir)));
        TaskStatus done = await(1006, (TaskStatus s) -> s.mTaskStatus == 2 && fb.mPlayUrl.equals(s.mSavePath));
        assertEquals(data.length, done.mFileSize);
        assertArrayEquals(data, Files.readAllBytes(new File(fb.mPlayUrl).toPath()));
        assertTrue(DownloadDBManager.getPlayCacheFiles(context).contains(fb.mPlayUrl));

        // Switching to connected Wi-Fi and broadcasting CONNECTIVITY_ACTION must produce a 1402
        // message carrying true before the download tasks are requested.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(await(1402, (Boolean allowed) -> allowed));
        EventBus.getDefault().post(new DownloadTaskEvent(1058, new PlayingFilmInfo()));
        // Downloads over HTTP on Wi-Fi; one slot, so the second waits.
        byte[][] files = {request(0, "a.mp4"), request(0, "bb.mp4")};
        for (byte[] expected : files) {
            // Files are awaited in request order; expected == files[0] is an identity check that
            // picks the matching name.
            File file = new File(await(1011, created(expected == files[0] ? "a.mp4" : "bb.mp4", dir)).mPlayUrl);
            assertTrue(remote.waitFor(() -> file.length() == expected.length, 20));
            assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void aLaterStartMovesAMissingCachePathAndClearsTheCacheThenRefusesFailsAndRepeats() throws Exception {
        CacheSettingUtil util = new CacheSettingUtil(context);
        CacheSettingUtil.setFirstRun(context, false);
        String usb = Environment.getExternalStorageDirectory() + ".usb", dir = CacheSettingUtil.convertDisk2FullPath(usb);
        util.setPathForCache(context, dir, usb);
        File old = new File(ClearCacheUtil.getCacheDir(CacheSettingUtil.convertDisk2FullPath(util.getListPath().get(0))), "a");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());
        DownloadDBManager.addPlayCache(context, "http://media.example/v/a", old.getPath());
        startHome();
        assertTrue(remote.waitFor(() -> !old.exists() && DownloadDBManager.getPlayCacheFiles(context).isEmpty(), 10));
        String disk = CacheSettingUtil.getStoragePathInSP2(context).mDiskPath;
        assertTrue(util.getListPath().contains(disk));
        assertEquals(CacheSettingUtil.convertDisk2FullPath(disk), CacheSettingUtil.getStoragePathInSP(context));
        // The drive is back and chosen in the settings: the next tasks go there.
        util.setPathForCache(context, dir, usb);

        request(0, "mobile.mp4");
        String url = "http://media.example/v/missing.mp4";
        // Requesting the same missing URL twice must yield a 1017 message for it, and its created
        // task must end with status 3 and error 404.
        for (int i = 0; i < 2; i++) VideoPlayController.download(1, url, url, "", "", null, null, 1L, "", "");
        assertNotNull(await(1017, (DownloadTaskBase b) -> url.equals(b.mInitUrl)));
        TaskCookFeedback fb = await(1011, created("missing.mp4", ClearCacheUtil.getCacheDir(dir)));
        assertEquals(404, await(1006, (TaskStatus s) -> s.mAutoId == fb.mAutoId && s.mTaskStatus == 3).mErrorCode);
        // Download tasks need Wi-Fi; under Robolectric the network is mobile.
        assertNull(first(1011, created("mobile.mp4", dir)));

        // A DownloadTaskManager made directly on dir returns 9000 for the first HTTP task of a
        // URL, and 9103 for a repeated CreateHttpTask and for CreateTask with the same raw task.
        DownloadTaskManager manager = new DownloadTaskManager(context, dir, "1.0");
        manager.initXunlei();
        DownloadRawTask raw = new DownloadRawTask();
        raw.mInitUrl = raw.mStrUrl = "http://media.example/v/mobile.mp4";
        assertEquals(9000, manager.CreateHttpTask(raw, new TaskCookFeedback()));
        assertEquals(9103, manager.CreateHttpTask(raw, new TaskCookFeedback()));
        assertEquals(9103, manager.CreateTask(raw, new TaskCookFeedback()));
    }
}
