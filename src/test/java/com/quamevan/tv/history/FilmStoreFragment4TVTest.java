/*
 * Drives the favourites and play-history TV screens through Remote key presses. It checks the
 * order of their lists and the PlayEvent posted when an item is chosen. Rows are saved straight
 * into MyFavoriteDBManager and DownloadDBManager, five milliseconds apart, so their save times
 * differ and newest-first order can be asserted on the joined screen text. The test subscribes
 * itself to the default EventBus only around the centre press, so played holds the event from that
 * one choice.
 */
package com.quamevan.tv.history;

import android.content.Context;
import android.content.Intent;

import com.quamevan.player.download.MyFavoriteDBManager;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.tv.R;
import com.quamevan.tv.Remote;
import com.quamevan.tv.activity.MyFavoriteTVActivity;
import com.quamevan.tv.activity.PlayHistoryTVActivity;
import com.quamevan.tv.activity.TvPlayerActivity;
import com.quamevan.tv.player.PlayEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FilmStoreFragment4TVTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Remote remote = new Remote();
    /**
     * Last PlayEvent received while registered. It stays null if the press posts none, and the
     * getMovie checks then fail.
     */
    private PlayEvent played;

    @Subscribe
    public void on(PlayEvent event) {
        played = event;
    }

    /**
     * Presses centre on the focused row while registered and unregisters right after, so events
     * posted later do not reach this test. It then requires the player screen to be on top.
     */
    private void choose() throws Exception {
        EventBus.getDefault().register(this);
        remote.press("center");
        EventBus.getDefault().unregister(this);
        assertTrue(remote.current() instanceof TvPlayerActivity);
    }

    @Test
    public void favouritesShowTheEmptyPageThenReloadLatestFirstAndChoosingOnePlaysIt() throws Exception {
        remote.launch(new Intent(context, MyFavoriteTVActivity.class));
        assertTrue(remote.waitFor(() -> remote.texts().contains(context.getString(R.string.search_no_data)), 10));
        MyFavoriteDBManager store = new MyFavoriteDBManager(context);
        for (String id : new String[]{"f1", "f2"}) {
            MyFavoriteDBManager.Favorite favorite = new MyFavoriteDBManager.Favorite();
            favorite.mFilmId = id;
            favorite.mName = "name-" + id;
            store.addFavorite(favorite);
            // The pause keeps the two save times apart; with equal times, latest-first order could
            // not be told from save order.
            Thread.sleep(5);
        }
        // Opening history and backing out makes the favourites screen resume, which is when the
        // two new rows must appear with f2 above f1.
        remote.launch(new Intent(context, PlayHistoryTVActivity.class));
        remote.press("back");
        assertTrue(remote.waitFor(() -> remote.texts().matches(".*name-f2.*name-f1.*"), 10));
        choose();
        assertEquals("f2", played.getMovie().getFilmId());
        // A favourite carries no episode, so the chosen movie has no stage index.
        assertNull(played.getMovie().getStageIndex());
    }

    @Test
    public void historyListsLatestFirstAndChoosingOneResumesItsEpisode() throws Exception {
        for (String id : new String[]{"film", "series"}) {
            DownloadDBManager.PlayHistory history = new DownloadDBManager.PlayHistory();
            history.mFilmId = id;
            history.mName = "name-" + id;
            history.mStageIndex = id.equals("series") ? 2 : 0;
            history.mStageName = id.equals("series") ? "E2" : null;
            history.mPosition = id.equals("series") ? 30000 : 3725000;
            DownloadDBManager.savePlayHistory(context, history);
            Thread.sleep(5);
        }
        remote.launch(new Intent(context, PlayHistoryTVActivity.class));
        assertTrue(remote.waitFor(() -> remote.texts().contains("name-film"), 10));
        // Positions are in milliseconds: 30000 shows as 00:30, and 3725000, that is 3725 seconds,
        // shows as 1:02:05. The film has no stage name, so its cell starts with a space.
        assertTrue(remote.texts(), remote.texts().matches(".*name-series\\] \\[E2 观看至 00:30.*name-film\\] \\[ 观看至 1:02:05.*"));
        choose();
        assertEquals("series", played.getMovie().getFilmId());
        assertEquals(Long.valueOf(2), played.getMovie().getStageIndex());
    }
}
