package com.quamevan.tv.filter;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.quamevan.player.filter.FilteredFilmListAdapter;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.updatedb.UpdateDBManager;
import com.quamevan.tv.R;
import com.quamevan.tv.Remote;
import com.quamevan.tv.StandIn;
import com.quamevan.tv.activity.FilterActivity;
import com.quamevan.tv.activity.TvPlayerActivity;
import com.wmshua.player.db.film.FilmDBUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FilterFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Remote remote = new Remote();
    private PlayVideoEvent played;

    @Subscribe
    public void on(PlayVideoEvent event) {
        played = event;
    }

    private void installFilmDB() throws Exception {
        StandIn.installFilmDB(context);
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
        EventBus.getDefault().register(this);
        list.findViewHolderForAdapterPosition(3).itemView.requestFocus();
        remote.press("center");
        EventBus.getDefault().unregister(this);
        assertEquals(Long.valueOf(4), played.realFilmId);
        assertTrue(remote.current() instanceof TvPlayerActivity);
    }

    @Test
    public void aNewIntentReplacesTheListAndNoChannelListsAllFilms() throws Exception {
        installFilmDB();
        remote.launch(filter(1, 11));
        assertTrue(remote.waitFor(() -> adapter().getItemCount() == 22, 10));
        FilterActivity activity = (FilterActivity) remote.current();
        new Instrumentation().callActivityOnNewIntent(activity, filter(4, 0));
        assertTrue(remote.waitFor(() -> remote.texts().contains(context.getString(R.string.search_no_data)), 10));
        new Instrumentation().callActivityOnNewIntent(activity, new Intent(context, FilterActivity.class));
        assertTrue(remote.waitFor(() -> adapter().getItemCount() == 21, 10));
        assertTrue(adapter().getItem(0) instanceof FilmDBUtil.FilmInfo);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FilterFragment).count());
    }
}
