/*
 * Tests the filter screen's film list against the version-3 film database that StandIn installs
 * before each test: channel 1, category 11 holds films 1 to 27, and channel 4 holds none. Most
 * tests open FilterActivity through Remote and wait for the adapter's item count to reach a page.
 * They then scroll, press keys or send new intents, and check counts, focus and the PlayVideoEvent
 * that on catches. The last test drives a FilterListManager of its own, whose loader fails or
 * blocks on chosen pages.
 */
package com.quamevan.tv.filter;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.quamevan.player.filter.FilterListManager;
import com.quamevan.player.filter.FilteredFilmListAdapter;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.updatedb.UpdateDBManager;
import com.quamevan.tv.R;
import com.quamevan.tv.Remote;
import com.quamevan.tv.StandIn;
import com.quamevan.tv.activity.FilterActivity;
import com.quamevan.tv.activity.TvPlayerActivity;
import com.wmshua.player.db.film.FilmDBUtil;

import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FilterFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Remote remote = new Remote();
    /**
     * EventBus sets this only while the test is registered; it holds the last play event.
     */
    private PlayVideoEvent played;

    @Subscribe
    public void on(PlayVideoEvent event) {
        played = event;
    }

    private void installFilmDB() throws Exception {
        StandIn.installFilmDB(context);
        // Version 3 is what StandIn writes into its package, so the updater must have installed
        // it.
        assertEquals(3, UpdateDBManager.getDBVersion(context));
    }

    private Intent filter(long channel, long category) {
        return new Intent(context, FilterActivity.class).putExtra("channel_id", channel).putExtra("category_id", category);
    }

    private FilteredFilmListAdapter adapter() {
        return (FilteredFilmListAdapter) ((RecyclerView) remote.current().findViewById(R.id.filter_list)).getAdapter();
    }

    @Test
    public void listsTheCategoryPageByPageAndChoosingAFilmPlaysIt() throws Exception {
        installFilmDB();
        remote.launch(filter(1, 11));
        // 22 is the first page as the adapter counts it. Position 0 is the category's
        // recommendation, not a film. Scrolling to position 21 loads the next page, and the full
        // list of 28 ends with a no-more row at 27.
        assertTrue(remote.waitFor(() -> adapter().getItemCount() == 22, 10));
        assertTrue(adapter().getItem(0) instanceof FilmDBUtil.CategoryRecommend);
        RecyclerView list = remote.current().findViewById(R.id.filter_list);
        list.scrollToPosition(21);
        assertTrue(remote.waitFor(() -> adapter().getItemCount() == 28, 10));
        list.scrollToPosition(27);
        remote.settle();
        assertEquals(context.getString(R.string.lists_no_more),
                ((TextView) list.findViewHolderForAdapterPosition(27).itemView).getText().toString());

        list.scrollToPosition(0);
        remote.settle();
        // Registered only around the press: the default bus outlives the test and would keep
        // delivering to this instance.
        EventBus.getDefault().register(this);
        list.findViewHolderForAdapterPosition(3).itemView.requestFocus();
        remote.press("center");
        EventBus.getDefault().unregister(this);
        // With the recommendation at 0, position 3 is expected to hold the film whose realFilmId
        // is 4.
        assertEquals(Long.valueOf(4), played.realFilmId);
        assertTrue(remote.current() instanceof TvPlayerActivity);
    }

    @Test
    public void downPastTheLastFilmKeepsTheFocusOnIt() throws Exception {
        installFilmDB();
        remote.launch(filter(1, 11));
        assertTrue(remote.waitFor(() -> adapter().getItemCount() == 22, 10));
        RecyclerView list = remote.current().findViewById(R.id.filter_list);
        list.scrollToPosition(20);
        remote.settle();
        list.findViewHolderForAdapterPosition(20).itemView.requestFocus();
        // down from the page's last film loads the last page, down from the last film finds no more
        for (int press = 0; press < 8; press++) remote.press("down");
        assertEquals(28, adapter().getItemCount());
        // Position 26 is the last film, so the focus must stay there and not move onto the no-more
        // row at 27.
        assertSame(list.findViewHolderForAdapterPosition(26).itemView, list.findFocus());
    }

    @Test
    public void aRecreatedScreenKeepsOneList() throws Exception {
        installFilmDB();
        // Built outside Remote so that recreate can run on it; a restored fragment plus a newly
        // added one would make the count 2.
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class, filter(1, 11)).setup().recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FilterFragment).count());
    }

    @Test
    public void aNewIntentReplacesTheListAndNoChannelListsAllFilms() throws Exception {
        installFilmDB();
        remote.launch(filter(1, 11));
        assertTrue(remote.waitFor(() -> adapter().getItemCount() == 22, 10));
        FilterActivity activity = (FilterActivity) remote.current();
        // Calls onNewIntent directly, since Remote only opens screens for started activities;
        // channel 4 has no films, so the empty text must appear.
        new Instrumentation().callActivityOnNewIntent(activity, filter(4, 0));
        assertTrue(remote.waitFor(() -> remote.texts().contains(context.getString(R.string.search_no_data)), 10));
        new Instrumentation().callActivityOnNewIntent(activity, new Intent(context, FilterActivity.class));
        // With no extras, the list holds 21 items and starts with a film instead of a
        // recommendation.
        assertTrue(remote.waitFor(() -> adapter().getItemCount() == 21, 10));
        assertTrue(adapter().getItem(0) instanceof FilmDBUtil.FilmInfo);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FilterFragment).count());
    }

    @Test
    public void pagingGoesOnAfterAFailedPageAndARefreshDuringAPageAndDecorationsDoNotStack() throws Exception {
        installFilmDB();
        remote.launch(filter(1, 11));
        assertTrue(remote.waitFor(() -> adapter().getItemCount() == 22, 10));
        RecyclerView list = remote.current().findViewById(R.id.filter_list);
        List<Integer> starts = new CopyOnWriteArrayList<>();
        AtomicInteger pages = new AtomicInteger(), loadedPages = new AtomicInteger();
        CompletableFuture<Void> hold = new CompletableFuture<>();
        // Every load returns the same getFilterFilms result, so only the recorded starts tell the
        // loads apart.
        FilterListManager manager = new FilterListManager(list, new FilterListManager.OnLoadListener() {
            public List<FilmDBUtil.FilmInfo> loadData(int start, int limit) {
                starts.add(start);
                // The first page fails, the second waits until the list is refreshed.
                int page = start > 0 ? pages.incrementAndGet() : 0;
                if (page == 1) throw new IllegalStateException("no page");
                if (page == 2) hold.join();
                return FilmDBUtil.getFilterFilms(context, 1, 11, 0, 21);
            }

            public void onLoaded(boolean isInit, List<FilmDBUtil.FilmInfo> data, FilterListManager.UIUpdateEvent.LOADED_STATE state, int id) {
                // Counts page loads that reach onLoaded, leaving out the initial load.
                if (!isInit) loadedPages.incrementAndGet();
            }
        });
        manager.initView(remote.current(), true, 20);
        assertTrue(remote.waitFor(() -> manager.getAdapter().getItemCount() == 22, 10));
        // Round 1 meets the failing load and round 2 the held one. Round 3 first refreshes while
        // the held load waits, then releases it and loads once more.
        for (int page = 1; page <= 3; page++) {
            if (page == 3) {
                // Another io thread stands idle, as in a running app, so the refresh does not queue behind the held page.
                Schedulers.io().scheduleDirect(() -> { });
                remote.settle();
                manager.refresh();
                assertTrue(remote.waitFor(() -> starts.size() == 4, 10));
                hold.complete(null);
                assertTrue(remote.waitFor(() -> loadedPages.get() == 1, 10));
            }
            list.scrollToPosition(21);
            // Taken before scrolling, as a final value the lambda can use: each round expects
            // exactly one new load.
            int loads = starts.size() + 1;
            assertTrue(remote.waitFor(() -> starts.size() == loads, 10));
            list.scrollToPosition(0);
            remote.settle();
        }
        // 0 is the initial load, then 21 failed, 21 held, 0 for the refresh and 21 after the
        // release.
        assertEquals(Arrays.asList(0, 21, 21, 0, 21), starts);
        manager.initView(remote.current(), true, 20);
        // Calling initView again on the same list must leave two decorations, not add more.
        assertEquals(2, list.getItemDecorationCount());
    }
}
