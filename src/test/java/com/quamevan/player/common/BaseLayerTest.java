/*
 * Exercises the app's base layer under Robolectric: application start-up, exit and crash handling,
 * and the PopupTip, RotationTextView, Spinner and play-coding dialog widgets. A class-level setup
 * routes HTTP through a local proxy served from StandIn.FOLDER before any app code runs, because
 * the application fetches while it starts. Each test then gets a freshly set-up BaseActivity in
 * screen to host its views. Asynchronous behaviour is checked through waitFor, which polls a
 * condition while draining the main looper. Popups are found as the shadow application's most
 * recent popup window.
 */
package com.quamevan.player.common;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quamevan.player.activity.BaseActivity;
import com.quamevan.player.common.utils.SettingAttributeUtil;
import com.quamevan.player.common.widget.PlayCodingDialogFragment;
import com.quamevan.player.common.widget.PopupTip;
import com.quamevan.player.common.widget.RotationTextView;
import com.quamevan.player.common.widget.Spinner;
import com.quamevan.player.download.DownloadService;
import com.quamevan.tv.BuildConfig;
import com.quamevan.tv.StandIn;
import com.quamevan.tv.TVApp;
import com.quamevan.tv.activity.HomeActivity;
import com.quamevan.tv.activity.SplashActivity;
import com.quamevan.tv.activity.TvPlayerActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import standin.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest {
    private BaseActivity screen;

    @BeforeClass
    public static void hosts() throws Exception { // the app fetches as it starts
        // The proxy starts once per JVM: a port already set by an earlier test class is kept, so
        // later classes reuse that server. Port 0 lets the server choose a free port, and the port
        // that start returns becomes the proxy port.
        if (System.getProperty("http.proxyPort") == null) System.setProperty("http.proxyPort", "" + StandInServer.start(StandIn.FOLDER, 0));
        System.setProperty("http.proxyHost", "127.0.0.1");
    }

    @Before
    public void open() {
        // setup() takes the activity through create, start and resume, so it can act as the
        // context and content host for the widget tests.
        screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /**
     * Polls at most 150 times with a 20 ms sleep each, about 3 seconds, and idles the main looper
     * after every sleep so that tasks posted to it run. It returns the final check, so a caller
     * can assert either that a condition became true or, by negating the result, that it stayed
     * false for the whole window.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static boolean logged(String text) {
        // A log entry matches only when its message is exactly equal to the text; String.valueOf
        // turns a null message into "null" instead of throwing.
        return ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> String.valueOf(l.msg).equals(text));
    }

    @Test
    public void startRegistersScreensStartsDownloadsAndFallsBackToChannel1999() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(TvPlayerActivity.class, UtilBase.getPlayActivityClass());
        assertEquals(HomeActivity.class, UtilBase.getHomeActivityClass());
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // After DownloadService is taken from the queue it must be empty, so start-up starts no
        // second service.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(FuncManager.getFuncState(app, "BOS_AD", BuildConfig.PLATFORM, 55, BuildConfig.CHANNEL_NAME));
        assertTrue(logged("analytics started, channel 1043"));
        // Removing CHANNEL_NAME from the package's meta-data and calling onCreate again re-runs
        // start-up without a channel, which must then log channel 1999.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("CHANNEL_NAME");
        app.onCreate();
        assertTrue(logged("analytics started, channel 1999"));
    }

    @Test
    public void exitFinishesEveryScreenAndACrashRelaunchesOnlyOnceInARow() {
        TVApp app = (TVApp) RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The replacement clock is never advanced, so any delayed work on the computation
        // scheduler stays pending. The finally block resets the plugins so that later tests get
        // the real schedulers again.
        RxJavaPlugins.setComputationSchedulerHandler(s -> new TestScheduler()); // keeps exit's System.exit from firing
        try {
            BaseActivity other = Robolectric.buildActivity(BaseActivity.class).setup().get();
            // exit must finish every open activity, both the one from open() and the one built
            // here.
            TVApp.exit();
            assertTrue(screen.isFinishing() && other.isFinishing());
            BaseActivity c = Robolectric.buildActivity(BaseActivity.class).setup().get();
            // A crash must finish the open screens, log the throwable under the analytics tag, and
            // schedule an alarm whose PendingIntent relaunches SplashActivity.
            app.uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
            assertTrue(c.isFinishing());
            assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.throwable != null));
            assertEquals(SplashActivity.class.getName(), shadowOf(alarms.getNextScheduledAlarm().operation)
                    .getSavedIntent().getComponent().getClassName());
            // A second crash straight after the first schedules no alarm. A third crash schedules
            // one again, so the limit applies only to crashes in a row.
            app.uncaughtException(Thread.currentThread(), new IllegalStateException("crash again"));
            assertNull(alarms.getNextScheduledAlarm());
            app.uncaughtException(Thread.currentThread(), new IllegalStateException("later crash"));
            assertNotNull(alarms.getNextScheduledAlarm());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void popupTipShowsAndClosesOnDismissOrAfterItsTime() throws Exception {
        TextView anchor = new TextView(screen);
        screen.setContentView(anchor);
        PopupTip tip = new PopupTip();
        tip.showTip("tip", new WeakReference<>(anchor), 0, 0, 0, 0, null);
        PopupWindow shown = latestPopup();
        // The text is read from the popup's tv_popup_tip_msg view; contentEquals compares the
        // CharSequence without converting it to a String.
        assertTrue(shown.isShowing() && "tip".contentEquals(((TextView) shown.getContentView().findViewById(R.id.tv_popup_tip_msg)).getText()));
        tip.dismiss();
        assertTrue(waitFor(() -> !shown.isShowing()));
        tip.showTip("timed", new WeakReference<>(anchor), 100, 200, 0, 0, null);
        PopupWindow timed = latestPopup();
        assertTrue(timed.isShowing());
        assertTrue(waitFor(() -> !timed.isShowing()));
        // A newer tip closes the one showing, whose timer then leaves the newer one open.
        tip.showTip("first", new WeakReference<>(anchor), 0, 200, 0, 0, null);
        PopupWindow first = latestPopup();
        tip.showTip("second", new WeakReference<>(anchor), 0, 0, 0, 0, null);
        PopupWindow second = latestPopup();
        assertFalse(first.isShowing());
        // A false result means the second tip was still showing after the whole polling window,
        // well past the first tip's timer.
        assertFalse(waitFor(() -> !second.isShowing()));
    }

    @Test
    public void rotationTextViewCyclesItsTexts() throws Exception {
        RotationTextView view = new RotationTextView(screen);
        screen.setContentView(view);
        view.setDuration(150);
        view.setTexts("a", "b", "c");
        for (String text : new String[]{"a", "b", "c", "a", "b", "c"}) assertTrue(waitFor(() -> text.contentEquals(view.getText())));
        // A shorter list starts from its first text, and rotating goes on after the view is detached and attached again.
        view.setTexts("x", "y");
        assertEquals("x", view.getText().toString());
        // Replacing the content view detaches the rotating view and setting it back reattaches it;
        // afterwards it must still advance from x to y.
        screen.setContentView(new View(screen));
        screen.setContentView(view);
        assertTrue(waitFor(() -> "y".contentEquals(view.getText())));
    }

    @Test
    public void spinnerOpensItsListAndClosesOnChoiceOrDismiss() throws Exception {
        Spinner spinner = new Spinner(screen);
        screen.setContentView(spinner);
        spinner.init("source 2", Arrays.asList(1, 2), new Spinner.OnSpinnerItemListener() {
            public void onChecked(View sender, int position) {
                spinner.setChecked(false);
            }

            public String getItemText(Object sender) {
                return "source " + sender;
            }

            public Drawable getDrawable(Spinner.Location location, String text, int position) {
                return new ColorDrawable();
            }
        });
        spinner.setChecked(true);
        PopupWindow list = latestPopup();
        assertTrue(list.isShowing());
        RecyclerView rows = list.getContentView().findViewById(android.R.id.list);
        // The rows exist only after the RecyclerView lays out on the looper, hence the wait for
        // both children before reading the first.
        assertTrue(waitFor(() -> rows.getChildCount() == 2));
        assertEquals("source 1", ((TextView) rows.getChildAt(0)).getText().toString());
        // Clicking the first row reaches onChecked, whose setChecked(false) must hide the popup.
        rows.getChildAt(0).performClick();
        assertFalse(list.isShowing());
        spinner.setChecked(true);
        // Checking again must show the same PopupWindow instance, so the spinner reuses its list.
        assertTrue(list.isShowing());
        // Dismissing the popup from outside must in turn uncheck the spinner.
        list.dismiss();
        assertFalse(spinner.isChecked());
    }

    @Test
    public void aSpinnerOnTheRightShowsTheChosenItemsIconInsteadOfTheOldOne() throws Exception {
        Spinner spinner = new Spinner(screen, Robolectric.buildAttributeSet().addAttribute(R.attr.orientation, "right").build());
        screen.setContentView(spinner);
        Drawable[] icons = {new ColorDrawable(), new ColorDrawable()};
        spinner.init("source 1", Arrays.asList(1, 2), new Spinner.OnSpinnerItemListener() {
            public void onChecked(View sender, int position) {
            }

            public String getItemText(Object sender) {
                return "source " + sender;
            }

            public Drawable getDrawable(Spinner.Location location, String text, int position) {
                return icons[position];
            }
        });
        spinner.setChecked(true);
        RecyclerView rows = latestPopup().getContentView().findViewById(android.R.id.list);
        assertTrue(waitFor(() -> rows.getChildCount() == 2));
        rows.getChildAt(1).performClick();
        // getCompoundDrawables returns left, top, right and bottom. With orientation "right" and
        // row 1 chosen, only icons[1] must appear, in the right slot.
        assertEquals(Arrays.asList(null, null, icons[1], null), Arrays.asList(spinner.getCompoundDrawables()));
    }

    @Test
    public void playCodingSavesTheChoiceAndReportsItWhenClosed() throws Exception {
        // heard starts at -1, so a listener that was never called stays visible as -1.
        int[] heard = {-1};
        PlayCodingDialogFragment coding = new PlayCodingDialogFragment();
        coding.setNotifyUiAfterChangeLinstener(type -> heard[0] = type);
        coding.show(screen.getSupportFragmentManager(), "play_coding");
        // Idling the looper runs the pending fragment transaction, so getDialog returns the shown
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = coding.getDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.radiobt_play_coding_soft)).isChecked());
        // Choosing hard decoding must save media codec 1 at once, while the listener hears nothing
        // until the dialog closes through back; it then receives 1.
        dialog.findViewById(R.id.radiobt_play_coding_hard).performClick();
        assertEquals(1, SettingAttributeUtil.getMediaCodec());
        assertEquals(-1, heard[0]);
        dialog.onBackPressed();
        assertTrue(waitFor(() -> !dialog.isShowing()));
        assertEquals(1, heard[0]);
    }
}
