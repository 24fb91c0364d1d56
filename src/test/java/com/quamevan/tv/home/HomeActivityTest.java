/*
 * Walks the app's home screen, and the search, settings, ranking and filter screens it leads to,
 * by Remote key presses. It asserts focus, pager and tab positions, shown text and the activities
 * started. home() launches the app through its launch intent after StandIn.start and keeps the
 * pager and tab bar in fields for later assertions. Timed behaviour is checked by putting a RxJava
 * TestScheduler in place of the computation or io scheduler and advancing it by hand. Each such
 * test resets RxJavaPlugins in a finally block so the swap does not reach other tests.
 */
package com.quamevan.tv.home;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.common.TextUtil;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.tv.BuildConfig;
import com.quamevan.tv.R;
import com.quamevan.tv.Remote;
import com.quamevan.tv.StandIn;
import com.quamevan.tv.activity.FilterActivity;
import com.quamevan.tv.activity.HomeActivity;
import com.quamevan.tv.activity.RankingTVActivity;
import com.quamevan.tv.activity.SearchTVActivity;
import com.quamevan.tv.activity.SettingsTVActivity;
import com.quamevan.tv.model.GlobalData;
import com.wmshua.player.db.film.FilmDBUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Remote remote = new Remote();
    private ViewPager pager;
    private TabLayout tabs;

    /**
     * StandIn.start runs before the launch. The fields are refreshed on each call because each
     * launch makes a new HomeActivity, and the returned activity is the one now on top.
     */
    private HomeActivity home() throws Exception {
        StandIn.start();
        remote.launch(context.getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID));
        assertTrue(remote.waitFor(() -> remote.current() instanceof HomeActivity, 30));
        pager = remote.current().findViewById(R.id.home_view_paper);
        tabs = remote.current().findViewById(R.id.home_tab_nav);
        return (HomeActivity) remote.current();
    }

    /**
     * The view holding focus in the current window, or null if none has it.
     */
    private View focus() {
        return remote.current().getWindow().getDecorView().findFocus();
    }

    private boolean shows(String text) {
        return remote.texts().contains(text);
    }

    /** Focuses the item showing text on the current screen and presses centre on it. */
    private void pick(String text) throws Exception {
        // Retries until a focusable TextView whose whole text equals text accepts focus. A false
        // requestFocus keeps the wait going, and a timeout fails with text as the message.
        assertTrue(text, remote.waitFor(() -> {
            for (View v : remote.current().getWindow().getDecorView().getFocusables(View.FOCUS_DOWN)) {
                if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v.requestFocus();
            }
            return false;
        }, 5));
        remote.press("center");
    }

    @Test
    public void tabsAndPagesMoveTogetherFromPageOneAndTheClockTicksTillHomeCloses() throws Exception {
        // Home screens of earlier tests in this JVM still tick: their timer threads end here.
        Schedulers.computation().shutdown();
        // With the handler returning clock, timers started by the home screen only run when
        // advanceTimeBy is called, so each step below is exact.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            HomeActivity home = home();
            // The pager opens on page one, not page zero, and the tab bar matches it.
            assertEquals(1, pager.getCurrentItem());
            assertEquals(1, tabs.getSelectedTabPosition());
            remote.press("right");
            assertEquals(2, pager.getCurrentItem());
            // Moving the pager directly rather than by key checks the link in the other direction:
            // the tab follows the page.
            pager.setCurrentItem(3);
            remote.settle();
            assertEquals(3, tabs.getSelectedTabPosition());
            // A placeholder shows when the clock writes. After four seconds it is still shown;
            // after the fifth, the HH:mm time replaces it, so the tick is five seconds.
            GlobalData.time.set("--:--");
            clock.advanceTimeBy(4, TimeUnit.SECONDS);
            remote.settle();
            assertTrue(shows("--:--"));
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            remote.settle();
            assertTrue(shows(TextUtil.formatTime(System.currentTimeMillis(), "HH:mm")));
            // Once home finishes, five more seconds leave the placeholder in GlobalData.time,
            // which shows the ticking ended with the screen.
            home.finish();
            remote.settle();
            GlobalData.time.set("--:--");
            clock.advanceTimeBy(5, TimeUnit.SECONDS);
            remote.settle();
            assertEquals("--:--", GlobalData.time.get());
        } finally {
            RxJavaPlugins.reset();
            // The computation pool was shut down at the start of this test, so it is started again
            // for the tests that follow.
            Schedulers.computation().start();
        }
    }

    @Test
    public void aChannelTabLeftBeforeItsCategoriesLoadIsNotTouched() throws Exception {
        home();
        // The io scheduler is swapped only after home() has loaded with the real schedulers, so
        // only the second home screen's loads wait on io until triggerActions.
        TestScheduler io = new TestScheduler();
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            remote.launch(new Intent(context, HomeActivity.class));
            // The screen is finished before its queued io work runs. Any error that work sends to
            // the RxJava error handler is collected, and the list must stay empty.
            remote.current().finish();
            remote.settle();
            io.triggerActions();
            remote.settle();
            assertEquals("[]", errors.toString());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void upFromTheTabsReachesSearchOrSettingsBySideAndCentreOpensThem() throws Exception {
        home();
        // Kept so that down from the search bar can be checked to return to this very tab.
        View tab = focus();
        remote.press("up");
        assertEquals(R.id.tv_home_search_bar, focus().getId());
        remote.press("down");
        assertSame(tab, focus());
        // Right then up reaches the settings button; after back, left then centre opens search, so
        // the two buttons sit side by side above the tabs.
        remote.press("right");
        remote.press("up");
        assertEquals(R.id.tv_switch_storage_location, focus().getId());
        remote.press("center");
        assertTrue(remote.current() instanceof SettingsTVActivity);
        remote.press("back");
        remote.press("left");
        remote.press("center");
        assertTrue(remote.current() instanceof SearchTVActivity);
    }

    @Test
    public void backGoesToPageOneThenAsksToQuitAndConfirmEndsTheApp() throws Exception {
        HomeActivity home = home();
        // Two rights leave page one, and a single back returns straight to page one rather than
        // one page back.
        remote.press("right");
        remote.press("right");
        remote.press("back");
        assertEquals(1, pager.getCurrentItem());
        remote.press("right");
        assertEquals(2, pager.getCurrentItem());
        // Back from page two only returns to page one. The quit dialog needs a back on page one,
        // and a back while it shows closes it.
        remote.press("back");
        assertFalse(shows(context.getString(R.string.quit_message)));
        remote.press("back");
        assertTrue(shows(context.getString(R.string.quit_message)));
        remote.press("back");
        assertFalse(shows(context.getString(R.string.quit_message)));
        remote.press("back");
        assertTrue(shows(context.getString(R.string.quit_message)));
        // The clock is swapped only now, so the confirm delay runs on it: 499 ms after centre the
        // activity is not finishing, and at 500 ms it is.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            remote.press("center");
            clock.advanceTimeBy(499, TimeUnit.MILLISECONDS);
            remote.settle();
            assertFalse(home.isFinishing());
            clock.advanceTimeBy(1, TimeUnit.MILLISECONDS);
            remote.settle();
            assertTrue(home.isFinishing());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void latestHistoryButtonShowsTheLastPlayedFilmOnResume() throws Exception {
        home();
        // With no play history saved, the button shows the no-history text.
        assertTrue(shows(context.getString(R.string.home_no_history)));
        DownloadDBManager.PlayHistory played = new DownloadDBManager.PlayHistory();
        played.mFilmId = "f5";
        played.mName = "影片5";
        played.mTime = System.currentTimeMillis();
        DownloadDBManager.savePlayHistory(context, played);
        // Up then centre opens a screen over home, and back returns to it, so the new history row
        // is picked up on resume rather than when it was saved.
        remote.press("up");
        remote.press("center");
        remote.press("back");
        assertTrue(remote.waitFor(() -> shows(context.getString(R.string.home_latest_play, "影片5")), 5));
    }

    @Test
    public void theHostsNoticeShowsAndTheQuitDialogWaitsBehindIt() throws Exception {
        // The notice file is written under its host path before home() starts the app, so the
        // first notice fetch finds it.
        File notice = StandIn.write("api.videoapp.example/notice/tv.json", "{\"title\":\"\",\"content\":\"今晚维护\"}");
        try {
            HomeActivity home = home();
            assertTrue(remote.waitFor(() -> shows("今晚维护"), 10));
            assertTrue(shows(context.getString(R.string.home_notice_title)));
            // exit is called while the notice is up. The quit dialog stays hidden until centre
            // dismisses the notice, then appears, and back closes it with the notice gone.
            home.exit();
            remote.settle();
            assertFalse(shows(context.getString(R.string.quit_message)));
            remote.press("center");
            assertTrue(shows(context.getString(R.string.quit_message)));
            remote.press("back");
            assertFalse(shows("今晚维护"));
        } finally {
            notice.delete();
        }
    }

    @Test
    public void channelTabShowsUpTo12CategoriesPerChannelAndOpensTheFilter() throws Exception {
        home();
        SQLiteDatabase db = FilmDBUtil.getDB(context);
        // Adds 13 categories, ids 300 to 312, under channel 3; a fresh home screen is launched
        // afterwards so it reads them.
        for (int i = 0; i < 13; i++) db.execSQL("INSERT INTO category VALUES (?,3,?,?)", new Object[]{300 + i, "类" + i, i});
        remote.launch(new Intent(context, HomeActivity.class));
        HomeActivity home = (HomeActivity) remote.current();
        remote.press("right");
        List<Integer> sizes = new ArrayList<>();
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof ChannelFragment) lists(page.getView(), sizes);
        }
        // Sizes follow the view-tree order of the channel pages' lists. The last list holds 12 of
        // the 13 added categories, which is the cap.
        assertEquals("[2, 1, 12]", sizes.toString());
        remote.press("down");
        remote.press("right");
        remote.press("center");
        assertTrue(remote.current() instanceof FilterActivity);
        // Down, right and centre on the channel tab open the filter with the chosen cell's channel
        // and category as extras; 0 would mean an extra is missing.
        assertEquals(1, remote.current().getIntent().getLongExtra("channel_id", 0));
        assertEquals(12, remote.current().getIntent().getLongExtra("category_id", 0));
    }

    /**
     * Depth-first walk that appends the item count of every RecyclerView under view, view itself
     * included, in child order.
     */
    private static void lists(View view, List<Integer> sizes) {
        if (view instanceof RecyclerView) sizes.add(((RecyclerView) view).getAdapter().getItemCount());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            lists(((ViewGroup) view).getChildAt(i), sizes);
        }
    }

    @Test
    public void searchListsMatchingFilmsOrNoData() throws Exception {
        home();
        remote.launch(new Intent(context, SearchTVActivity.class));
        // Typing 2 then 7 on the on-screen keys must list 影片27 and not 影片12, so the typed sequence
        // is matched, not each digit.
        pick("2");
        pick("7");
        assertTrue(remote.waitFor(() -> shows("影片27"), 5));
        assertFalse(shows("影片12"));
        // Adding X gives a query with no match, and the no-data text replaces the list.
        pick("X");
        assertTrue(remote.waitFor(() -> shows(context.getString(R.string.search_no_data)), 5));
        assertFalse(shows("影片27"));
    }

    @Test
    public void settingsOpensTheDecodingChoiceAndAbout() throws Exception {
        home();
        remote.launch(new Intent(context, SettingsTVActivity.class));
        // The row label embeds the current decoder choice, which starts as the soft one.
        String coding = context.getString(R.string.settings_play_coding, context.getString(R.string.settings_coding_soft));
        pick(coding);
        assertTrue(shows(context.getString(R.string.play_coding_title)));
        // In the choice dialog, up then centre picks the hard decoder, and the row text shows it
        // after back.
        remote.press("up");
        remote.press("center");
        remote.press("back");
        assertTrue(remote.waitFor(() -> shows(context.getString(R.string.settings_play_coding,
                context.getString(R.string.settings_coding_hard))), 5));
        pick(context.getString(R.string.settings_about));
        assertTrue(shows(context.getString(R.string.about_title)));
    }

    @Test
    public void rankingListsTheBestScoredFilmsOfAChannelOrNoData() throws Exception {
        home();
        remote.launch(new Intent(context, RankingTVActivity.class));
        // Ranking rows are formatted from rank, name and score. The screen opens on a channel
        // whose top film is 连续剧 at 9.0. Picking 电影 replaces the list with that channel's top film,
        // and 综艺 has none to rank.
        assertTrue(remote.waitFor(() -> shows(context.getString(R.string.ranking_item, 1, "连续剧", "9.0")), 5));
        pick("电影");
        assertTrue(remote.waitFor(() -> shows(context.getString(R.string.ranking_item, 1, "测试电影", "8.5")), 5));
        assertFalse(shows("连续剧"));
        pick("综艺");
        assertTrue(remote.waitFor(() -> shows(context.getString(R.string.ranking_no_data)), 5));
    }
}
