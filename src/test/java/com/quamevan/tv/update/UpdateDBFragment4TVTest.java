/*
 * Robolectric tests of the app's start-up data update, run against version documents and zip
 * packages the tests write through StandIn and a log of the requests it records. Each test
 * launches the app with Remote, waits for HomeActivity or for the retry dialog, and presses D-pad
 * keys to choose retry or cancel. offer writes the version document DOC, and pack writes an
 * increment package and returns its MD5, which offer's callers place in the document.
 */
package com.quamevan.tv.update;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quamevan.player.updatedb.UpdateDBManager;
import com.quamevan.tv.BuildConfig;
import com.quamevan.tv.Remote;
import com.quamevan.tv.StandIn;
import com.quamevan.tv.activity.HomeActivity;
import com.wmshua.player.db.film.FilmDBUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UpdateDBFragment4TVTest {
    private static final String DOC = "storage.example/api/scrapy_update.json";
    private final Context app = RuntimeEnvironment.getApplication();
    private final Remote remote = new Remote();

    /**
     * Runs after every test, so the next test starts from the state StandIn.writeFilmDB(3) makes,
     * even when this one deleted DOC or replaced it.
     */
    @After
    public void restoreVersionDocument() throws Exception {
        StandIn.writeFilmDB(3);
    }

    @Test
    public void laterStartGoesStraightOnOrAppliesTheOfferedIncrement() throws Exception {
        StandIn.start();
        startUntilHome();
        // Splitting on the path gives one more piece than the number of package downloads in the
        // log, so an equal count after the next start means that start downloaded nothing.
        int downloads = StandIn.requests().split("storage.example/db/").length;
        startUntilHome();
        assertEquals(downloads, StandIn.requests().split("storage.example/db/").length);
        String md5 = pack("film_3_4.zip", "INSERT INTO channel VALUES (5,'纪录片',5)");
        // The current version points at film_4.zip with an MD5 of "0", while the versions entry
        // offers the version-3 increment whose real MD5 came from pack; the asserts then expect
        // version 4 and a fifth channel tab, which is the row pack put in the increment.
        offer("film_4.zip", "0", "{\"version\":3,\"min_app_ver\":1,\"url\":\"http://storage.example/db/film_3_4.zip\","
                + "\"updatemode\":\"increment\",\"md5\":\"" + md5 + "\"}");
        startUntilHome();
        assertEquals(4, UpdateDBManager.getDBVersion(app));
        assertEquals(5, FilmDBUtil.getChannelTabs(app).size());
    }

    @Test
    public void failureShowsRetryWhichStartsAgainAndCancelGoesOnOnlyWithData() throws Exception {
        StandIn.start();
        // Without the version document the start fails, and the network-failure retry dialog is
        // expected.
        new File(StandIn.FOLDER, DOC).delete();
        launch();
        assertTrue(remote.waitFor(() -> retryShows("网络异常，数据更新失败"), 30));
        // Right then centre presses the second button; the toast shows that cancelling is refused
        // while no data is there, and the dialog stays open.
        remote.press("right");
        remote.press("center");
        assertEquals("数据尚未就绪，无法跳过", ShadowToast.getTextOfLatestToast());
        assertTrue(retryShows("网络异常"));
        // Data is written before left and centre press retry, so the restart can reach
        // HomeActivity.
        StandIn.writeFilmDB(3);
        remote.press("left");
        remote.press("center");
        assertTrue(remote.waitFor(() -> remote.current() instanceof HomeActivity, 30));
        // An MD5 of "0" with no versions entries leads to the data-file error, and cancelling then
        // reaches home because version 3 is still there.
        offer("film_3.zip", "0", "");
        launch();
        assertTrue(remote.waitFor(() -> retryShows("数据文件错误"), 30));
        remote.press("right");
        remote.press("center");
        assertTrue(remote.waitFor(() -> remote.current() instanceof HomeActivity, 5));
        assertEquals(3, UpdateDBManager.getDBVersion(app));
    }

    private boolean retryShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Holds only while the latest dialog is on screen and the expected text is shown.
        return dialog != null && dialog.isShowing() && remote.texts().contains(text);
    }

    private void launch() throws Exception {
        remote.launch(app.getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID));
    }

    private void startUntilHome() throws Exception {
        launch();
        assertTrue(remote.waitFor(() -> remote.current() instanceof HomeActivity, 30));
    }

    /** Offers version 4 as storage.example/db/NAME, and the versions entries. */
    private static void offer(String name, String md5, String versions) throws Exception {
        StandIn.write(DOC, "{\"current_version\":{\"min_app_ver\":1,\"version\":4,\"url\":\"http://storage.example/db/" + name
                + "\",\"updatemode\":\"full\",\"md5\":\"" + md5 + "\"},\"versions\":[" + versions + "]}");
    }

    /** A package of channel rows at storage.example/db/NAME; gives its md5. */
    private static String pack(String name, String sql) throws Exception {
        File db = File.createTempFile("pack", ".db");
        // The empty temp file is removed so that openOrCreateDatabase creates the database file
        // itself.
        db.delete();
        SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
        d.execSQL(FilmDBUtil.SCHEMA[0]);
        d.execSQL(sql);
        // The database is closed before its bytes are read, so all its writes are in the file.
        d.close();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("film.db"));
            out.write(Files.readAllBytes(db.toPath()));
        }
        StandIn.write("storage.example/db/" + name, zip.toByteArray());
        // Signum 1 keeps the digest positive, and %032x pads it to 32 hex digits, so a digest that
        // starts with a zero byte still keeps its leading zeros.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip.toByteArray())));
    }
}
