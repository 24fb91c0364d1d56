/*
 * Checks the app's update flow against files that StandInServer serves from StandIn.FOLDER. Each
 * test writes the check answer at CHECK, opens the home screen through Remote, and follows the
 * dialog, toast or installer intent that the answer leads to. The proxy properties, set once per
 * class, route the app's http requests to that server. noUpdate removes the answer and closes what
 * the test left open, so the next test starts with no offer pending.
 */
package com.quamevan.tv.autoupdate;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.quamevan.tv.BuildConfig;
import com.quamevan.tv.R;
import com.quamevan.tv.Remote;
import com.quamevan.tv.StandIn;
import com.quamevan.tv.activity.HomeActivity;
import com.quamevan.tv.activity.SettingsTVActivity;
import com.quamevan.tv.home.AboutMeFragment4TV;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final String CHECK = "api.videoapp.example/app/check_update";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Remote remote = new Remote();

    @BeforeClass
    public static void hosts() throws Exception { // the app fetches as it starts
        // Port 0 lets the server pick a free port; it is started here only when no earlier class
        // set the proxy port.
        if (System.getProperty("http.proxyPort") == null) System.setProperty("http.proxyPort", "" + StandInServer.start(StandIn.FOLDER, 0));
        System.setProperty("http.proxyHost", "127.0.0.1");
    }

    @After
    public void noUpdate() { // the dialog queue outlives the test's screens
        // Without the answer file, the next test meets no update offer unless it writes one
        // itself.
        new File(StandIn.FOLDER, CHECK).delete();
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        // Idling runs the dismissed dialog's teardown before the screens are closed.
        shadowOf(Looper.getMainLooper()).idle();
        remote.close(); // a home screen left open would still take the next test's update events
    }

    /**
     * Status 200 with version_name 9.9.9 matches offer, and the url names the package file that
     * the first test writes.
     */
    private static String answer(int versionCode) {
        return "{\"code\":200,\"version_code\":" + versionCode + ",\"version_name\":\"9.9.9\",\"url\":\"http://api.videoapp.example/app/tv_9.apk\"}";
    }

    private final String offer = app.getString(R.string.update_new_version, "9.9.9");

    private void home() throws Exception {
        // StandIn.start writes the version-3 film database package and starts its server once per
        // JVM.
        StandIn.start();
        remote.launch(app.getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID));
        assertTrue(remote.waitFor(() -> remote.current() instanceof HomeActivity, 30));
    }

    @Test
    public void homeStartOffersANewerVersionThenDownloadsItForTheInstaller() throws Exception {
        // A version code one above the build's makes the answer newer than the running app.
        StandIn.write(CHECK, answer(BuildConfig.VERSION_CODE + 1));
        StandIn.write("api.videoapp.example/app/tv_9.apk", "package");
        home();
        assertTrue(remote.waitFor(() -> remote.texts().contains(offer), 10));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_update_ok).performClick();
        Intent installer = null; // the looper runs here, so that the installer's intent is seen before Remote hands it on
        // Tries up to 200 times with 50 ms waits, about 10 seconds, before installer stays null.
        for (int i = 0; i < 200 && (installer = shadowOf(app).getNextStartedActivity()) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The intent's data path must lead to the downloaded file, whose body is the text written
        // to tv_9.apk above.
        assertEquals("package", new String(Files.readAllBytes(new File(installer.getData().getPath()).toPath())));
        remote.launch(installer); // goes to another app: the session goes on
        assertTrue(remote.current() instanceof HomeActivity);
    }

    @Test
    public void aboutShowsVersionsAndEachCheckResult() throws Exception {
        home();
        remote.launch(new Intent(app, SettingsTVActivity.class));
        new AboutMeFragment4TV().show(((FragmentActivity) remote.current()).getSupportFragmentManager(), "about");
        remote.settle();
        assertTrue(remote.texts().contains(app.getString(R.string.app_version, BuildConfig.VERSION_NAME)));
        assertTrue(remote.texts().contains(app.getString(R.string.db_version, "3")));
        // Answers pair with the toast at the same index: null writes nothing, so the first press
        // finds the file that noUpdate deleted; a non-JSON body, a code of 500 and version code 1,
        // expected to count as not newer, follow.
        String[] answers = {null, "?", "{\"code\":500}", answer(1)};
        int[] toasts = {R.string.net_err, R.string.analysis_err, R.string.check_version_err, R.string.already_new_version};
        for (int i = 0; i < answers.length; i++) {
            if (answers[i] != null) StandIn.write(CHECK, answers[i]);
            remote.press("center");
            String toast = app.getString(toasts[i]);
            assertTrue(toast, remote.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 10));
        }
        String requests = StandIn.requests();
        // The about dialog's three images must appear in the request log that the server keeps.
        for (String image : new String[]{"qqgroup_tv_new.png", "follow_me_new.jpg", "get_mobile_new.png"}) assertTrue(requests.contains(image));
        StandIn.write(CHECK, answer(BuildConfig.VERSION_CODE + 1));
        remote.press("center");
        remote.press("back");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // This back finishes the settings screen, so Remote resumes the home screen, which must
        // show the offer.
        remote.press("back");
        assertTrue(remote.waitFor(() -> remote.current() instanceof HomeActivity && remote.texts().contains(offer), 10));
    }
}
