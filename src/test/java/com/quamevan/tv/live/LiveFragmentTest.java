/*
 * Checks the live TV screen and its channel chooser against a channel list served over HTTP from
 * files written through StandIn. The class-level setup points the JVM's HTTP proxy at a local
 * StandInServer before the app exists, so the app's first fetch of LIST already gets CHANNELS. The
 * first test follows one key path through playing, choosing and switching channels. The second
 * serves an empty list to reach the no-channel tips.
 */
package com.quamevan.tv.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.quamevan.player.common.live.SyncLiveChannel;
import com.quamevan.tv.R;
import com.quamevan.tv.Remote;
import com.quamevan.tv.StandIn;
import com.quamevan.tv.activity.LiveChooseChannelActivity;
import com.quamevan.tv.activity.TvLiveActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveFragmentTest {
    private static final String LIST = "api.videoapp.example/live/channels.json";
    /**
     * Written with single quotes and turned into double quotes before being served. Two categories
     * hold three channels in all.
     */
    private static final String CHANNELS = "{'categories':[{'name':'News','channels':[{'id':'n1','name':'News 1','url':'http://live.example/n1'},"
            + "{'id':'n2','name':'News 2','url':'http://live.example/n2'}]},"
            + "{'name':'Sport','channels':[{'id':'s1','name':'Sport 1','url':'http://live.example/s1'}]}]}";
    private final Context context = RuntimeEnvironment.getApplication();
    private final Remote remote = new Remote();

    /** Runs before the app is created, so its start fetches the list from the stand-in (StandIn.start needs the app). */
    @BeforeClass
    public static void serveTheList() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port that StandInServer.start returns becomes the proxy port for plain HTTP
        // requests.
        System.setProperty("http.proxyPort", String.valueOf(StandInServer.start(StandIn.FOLDER, 0)));
        StandIn.write(LIST, CHANNELS.replace('\'', '"'));
        // Only n1 and s1 get a stream body, 4000 zero bytes each, and they are the two channels
        // the test plays.
        for (String id : new String[]{"n1", "s1"}) StandIn.write("live.example/" + id, new byte[4000]);
    }

    private String focused() {
        // Text of the focused view, which must be a TextView or the cast fails.
        return ((TextView) remote.current().getWindow().getCurrentFocus()).getText().toString();
    }

    @Test
    public void playsTheCurrentChannelAndTheChooserSwitchesIt() throws Exception {
        // The app's own fetch must yield both categories before the screen opens, and the request
        // log must show LIST was fetched.
        assertTrue(remote.waitFor(() -> SyncLiveChannel.getChannels().blockingGet().size() == 2, 10));
        assertTrue(StandIn.requests().contains(LIST));
        remote.launch(new Intent(context, TvLiveActivity.class));
        Activity live = remote.current();
        assertTrue(remote.waitFor(() -> remote.texts().equals(" [News 1]"), 10));
        assertTrue(StandIn.requests().contains("live.example/n1"));

        remote.press("center");
        // Centre opens the chooser, listing the categories and then the playing category's
        // channels, with focus and selection on the playing channel.
        assertTrue(remote.waitFor(() -> remote.texts().equals(" [News] [Sport] [News 1] [News 2]"), 10));
        assertEquals("News 1", focused());
        assertTrue(remote.current().getWindow().getCurrentFocus().isSelected());
        remote.press("back");
        // Back moves focus from the channel column to its category instead of closing the chooser.
        assertEquals("News", focused());
        remote.press("down");
        remote.press("center");
        assertEquals(" [News] [Sport] [Sport 1]", remote.texts());
        // Right enters the channel column. Centre on Sport 1 finishes the chooser, and the live
        // screen then shows only that channel.
        remote.press("right");
        Activity chooser = remote.current();
        remote.press("center");
        assertTrue(chooser.isFinishing());
        assertTrue(remote.waitFor(() -> remote.texts().equals(" [Sport 1]"), 10));

        remote.press("center");
        assertEquals("Sport 1", focused());
        // Closing the chooser takes two backs, the first only moving focus to the categories; the
        // third back ends the live screen.
        remote.press("back");
        remote.press("back");
        assertTrue(remote.current() == live);
        remote.press("back");
        assertTrue(live.isFinishing());
    }

    @Test
    public void anEmptyListShowsTheTips() throws Exception {
        // SyncLiveChannel is initialised again and read once while the empty list is served. The
        // full list is written back afterwards, so the tips must come from the list already
        // loaded.
        StandIn.write(LIST, "{\"categories\":[]}");
        SyncLiveChannel.init(context);
        SyncLiveChannel.getChannels().blockingGet();
        StandIn.write(LIST, CHANNELS.replace('\'', '"'));
        remote.launch(new Intent(context, TvLiveActivity.class));
        assertTrue(remote.waitFor(() -> remote.texts().contains(context.getString(R.string.live_no_channel)), 10));
        remote.launch(new Intent(context, LiveChooseChannelActivity.class));
        // The chooser's only text is the tips string.
        assertTrue(remote.waitFor(() -> remote.texts().equals(" [" + context.getString(R.string.live_no_channel) + "]"), 10));
    }
}
