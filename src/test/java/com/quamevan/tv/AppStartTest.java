/*
 * Tests the app's launch paths under Robolectric through Remote. The first is a first start that
 * installs the film database while the splash screen shows progress. The second is a play link
 * that opens the player above home, and the third a crash on a worker thread. Screen subscribes to
 * DownloadTaskEvent on the main thread. While SplashActivity is current, it records the progress
 * bar value and detail text after each event; the first test checks them once home has opened.
 */
package com.quamevan.tv;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevan.player.common.SharedPreferencesUtil;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.updatedb.UpdateDBManager;
import com.quamevan.tv.activity.HomeActivity;
import com.quamevan.tv.activity.SplashActivity;
import com.quamevan.tv.activity.TvPlayerActivity;
import com.wmshua.player.db.film.FilmDBUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Remote remote = new Remote();

    /** What the start screen shows after it has taken each step of the update. */
    public static class Screen {
        final Remote remote;
        final List<Integer> bar = new ArrayList<>();
        CharSequence text;

        Screen(Remote remote) {
            this.remote = remote;
        }

        /**
         * Priority -1 places this subscriber after default-priority ones in the same thread mode,
         * so the splash's views are already updated when the snapshot is taken.
         */
        @Subscribe(threadMode = ThreadMode.MAIN, priority = -1)
        public void onStep(DownloadTaskEvent event) {
            if (remote.current() instanceof SplashActivity) {
                bar.add(((ProgressBar) remote.current().findViewById(R.id.pb_download)).getProgress());
                text = ((TextView) remote.current().findViewById(R.id.txt_showdetail)).getText();
            }
        }
    }

    private Intent launcher() {
        return context.getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
    }

    @Test
    public void firstStartInstallsTheFilmDatabaseWithTheBarMovingForwardThenOpensHome() throws Exception {
        StandIn.start();
        Screen screen = new Screen(remote);
        EventBus.getDefault().register(screen);
        remote.launch(launcher());
        assertTrue(remote.waitFor(() -> remote.current() instanceof HomeActivity, 30));
        // After the install the database version must be "3" with four channel tabs;
        // String.valueOf lets the version compare as text whatever type it has.
        assertEquals("3", String.valueOf(UpdateDBManager.getDBVersion(context)));
        assertEquals(4, FilmDBUtil.getChannelTabs(context).size());
        // Each recorded value must be at least the one before it, the last must be 100, and the
        // final text must be the updatedb_unzip_successed string.
        for (int i = 1; i < screen.bar.size(); i++) {
            assertTrue(screen.bar.toString(), screen.bar.get(i) >= screen.bar.get(i - 1));
        }
        assertEquals(100, (int) screen.bar.get(screen.bar.size() - 1));
        assertEquals(context.getString(R.string.updatedb_unzip_successed), screen.text.toString());
    }

    @Test
    public void aPlayLinkOpensThePlayerOverHome() throws Exception {
        StandIn.start();
        // The play URL carries StandIn.FILM_ID. Pressing back in the player must land on
        // HomeActivity, which shows that home sits beneath it.
        remote.launch(launcher().setData(Uri.parse("http://www.videoapp.example/play/" + StandIn.FILM_ID)));
        assertTrue(remote.waitFor(() -> remote.current() instanceof TvPlayerActivity, 30));
        remote.press("back");
        assertTrue(remote.current() instanceof HomeActivity);
        remote.close();
    }

    @Test
    public void aCrashOnAWorkerThreadSchedulesARelaunchAndEndsTheApp() throws Exception {
        // The clock is never advanced, so the delayed end of the process never runs while the test
        // checks what the crash did.
        TestScheduler clock = new TestScheduler(); // holds the exit's end of the process
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            StandIn.start();
            remote.launch(launcher());
            assertTrue(remote.waitFor(() -> remote.current() instanceof HomeActivity, 30));
            // The thread dies with an uncaught exception; join waits for the uncaught-exception
            // handling on that thread to finish before the checks.
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("crash");
            });
            worker.start();
            worker.join();
            AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
            assertEquals(launcher().getComponent(), relaunch.getComponent());
            // The CrashTimes count in the CrashRestart preferences must be 1 after this single
            // crash.
            assertEquals(1, (int) SharedPreferencesUtil.instance("CrashRestart").getData(context, "CrashTimes", 0));
            assertTrue(remote.current().isFinishing());
        } finally {
            RxJavaPlugins.reset();
        }
    }
}
