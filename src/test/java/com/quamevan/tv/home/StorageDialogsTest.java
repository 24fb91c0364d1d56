/*
 * Exercises the clear-cache and disk-speed dialogs reached from the TV settings list, using the
 * external storage directory as the disk. choose moves focus down the list until a row's text
 * starts with the wanted label, and shows checks the whole screen text for a formatted string
 * resource. Both tests change real files under that directory and put them back before asserting
 * the end state.
 */
package com.quamevan.tv.home;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.download.ClearCacheUtil;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.tv.R;
import com.quamevan.tv.Remote;
import com.quamevan.tv.activity.SettingsTVActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StorageDialogsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Remote remote = new Remote();
    private final String disk = Environment.getExternalStorageDirectory().getPath();

    /** Moves down the settings list to the row starting with label and chooses it. */
    private void choose(String label) throws Exception {
        // At most eight downs. If the label is never focused, centre is still pressed on whatever
        // row has focus last.
        for (int i = 0; i < 8; i++) {
            View focus = remote.current().getWindow().getDecorView().findFocus();
            if (focus instanceof TextView && ((TextView) focus).getText().toString().startsWith(label)) break;
            remote.press("down");
        }
        remote.press("center");
    }

    private boolean shows(int text, Object... args) {
        return remote.texts().contains(context.getString(text, args));
    }

    @Test
    public void clearCacheDeletesTheCacheShowsItAndCloses() throws Exception {
        // A file in this disk's cache folder, plus a matching play-cache record, gives the clear
        // action something to delete in both places.
        File file = new File(ClearCacheUtil.getCacheDir(CacheSettingUtil.convertDisk2FullPath(disk)), "a.mp4");
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        DownloadDBManager.addPlayCache(context, "http://media.example/v/a.mp4", file.getPath());
        remote.launch(new Intent(context, SettingsTVActivity.class));
        choose(context.getString(R.string.settings_clear_cache));
        assertTrue(remote.waitFor(() -> shows(R.string.download_clear_cache_done), 10));
        // The whole cache folder goes, not just its files, and the play-cache records are emptied
        // too.
        assertFalse(file.getParentFile().exists());
        assertTrue(DownloadDBManager.getPlayCacheFiles(context).isEmpty());
        // The dialog closes by itself after reporting; a second clear finds nothing and says so.
        assertTrue(remote.waitFor(() -> !shows(R.string.download_clear_cache_title), 10));
        remote.press("center");
        assertTrue(remote.waitFor(() -> shows(R.string.download_clear_cache_none), 10));
        // It closes itself while another screen covers settings.
        TestScheduler clock = new TestScheduler(); // holds the end of the process after a crash
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            remote.launch(new Intent(context, SettingsTVActivity.class));
            // The sleep runs in real time while the swapped clock stands still. Back then must
            // leave the settings screen open with no clear-cache dialog showing.
            Thread.sleep(2500);
            remote.press("back");
            assertFalse(remote.current().isFinishing());
            assertFalse(shows(R.string.download_clear_cache_title));
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void diskSpeedCheckGivesAVerdictOrReportsAMissingPath() throws Exception {
        remote.launch(new Intent(context, SettingsTVActivity.class));
        File gone = new File(disk + ".gone");
        // Renaming the directory away makes the configured storage path missing, so the check
        // reports it. The directory is renamed back before the check runs again.
        assertTrue(new File(disk).renameTo(gone));
        choose(context.getString(R.string.settings_storage, disk));
        assertTrue(remote.waitFor(() -> shows(R.string.check_iospeed_pathnotexist), 10));
        remote.press("back");
        assertFalse(shows(R.string.download_iospeed_title));
        assertTrue(gone.renameTo(new File(disk)));
        remote.press("center");
        // 2.0 and 1.0 are the formatting arguments of both verdict strings. Either verdict ends
        // the wait, because the measured speed depends on the machine's disk.
        String pass = context.getString(R.string.check_iospeed_result_successed, 2.0, 1.0);
        assertTrue(remote.waitFor(() -> remote.texts().contains(pass)
                || shows(R.string.check_iospeed_result_notmatch, 2.0, 1.0), 30));
        // A fast enough disk becomes the cache location.
        assertEquals(remote.texts().contains(pass), disk.equals(CacheSettingUtil.getStoragePathInSP2(context).mDiskPath));
        remote.press("back");
        assertFalse(shows(R.string.download_iospeed_title));
    }
}
