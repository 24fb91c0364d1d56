/*
 * Checks that the play-history and favourites stores keep one entry per film id, using the
 * Robolectric application context for their databases.
 */
package com.quamevan.player.paly.download_base;

import android.content.Context;

import com.quamevan.player.download.MyFavoriteDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DownloadDBManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aFilmKeepsOneHistoryEntryAndOneFavourite() throws Exception {
        // f1 is saved twice with f2 in between. The positions come from nanoTime and the 5 ms
        // sleep keeps them apart, so two entries must remain and f1's entry, first in the list,
        // carries the larger position of its second save.
        for (String id : new String[]{"f1", "f2", "f1"}) {
            DownloadDBManager.PlayHistory history = new DownloadDBManager.PlayHistory();
            history.mFilmId = id;
            history.mPosition = System.nanoTime();
            DownloadDBManager.savePlayHistory(context, history);
            Thread.sleep(5);
        }
        List<DownloadDBManager.PlayHistory> list = DownloadDBManager.getPlayHistoryList(context);
        assertEquals(2, list.size());
        assertEquals("f1", list.get(0).mFilmId);
        assertTrue(list.get(0).mPosition > list.get(1).mPosition);

        MyFavoriteDBManager favorites = new MyFavoriteDBManager(context);
        MyFavoriteDBManager.Favorite favorite = new MyFavoriteDBManager.Favorite();
        favorite.mFilmId = "f1";
        favorites.addFavorite(favorite);
        // Adding the same favourite twice must leave a single entry; removing it by film id must
        // make findFavorite return null.
        favorites.addFavorite(favorite);
        assertEquals(1, favorites.getFavoriteList().size());
        favorites.removeFavorite("f1");
        assertNull(favorites.findFavorite("f1"));
    }
}
