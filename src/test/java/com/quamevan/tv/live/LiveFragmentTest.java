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
    private static final String CHANNELS = "{'categories':[{'name':'News','channels':[{'id':'n1','name':'News 1','url':'http://live.example/n1'},"
            + "{'id':'n2','name':'News 2','url':'http://live.example/n2'}]},"
            + "{'name':'Sport','channels':[{'id':'s1','name':'Sport 1','url':'http://live.example/s1'}]}]}";
    private final Context context = RuntimeEnvironment.getApplication();
    private final Remote remote = new Remote();

    /** Runs before the app is created, so its start fetches the list from the stand-in (StandIn.start needs the app). */
    @BeforeClass
    public static void serveTheList() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(StandInServer.start(StandIn.FOLDER, 0)));
        StandIn.write(LIST, CHANNELS.replace('\'', '"'));
        for (String id : new String[]{"n1", "s1"}) StandIn.write("live.example/" + id, new byte[4000]);
    }

    private String focused() {
        return ((TextView) remote.current().getWindow().getCurrentFocus()).getText().toString();
    }

    @Test
    public void playsTheCurrentChannelAndTheChooserSwitchesIt() throws Exception {
        assertTrue(remote.waitFor(() -> SyncLiveChannel.getChannels().blockingGet().size() == 2, 10));
        System.out.println("T51 " + System.currentTimeMillis());
        assertTrue(StandIn.requests().contains(LIST));
        System.out.println("T52 " + System.currentTimeMillis());
        remote.launch(new Intent(context, TvLiveActivity.class));
        System.out.println("T53 " + System.currentTimeMillis());
        Activity live = remote.current();
        System.out.println("T54 " + System.currentTimeMillis());
        assertTrue(remote.waitFor(() -> remote.texts().equals(" [News 1]"), 10));
        System.out.println("T55 " + System.currentTimeMillis());
        assertTrue(StandIn.requests().contains("live.example/n1"));
        System.out.println("T56 " + System.currentTimeMillis());

        remote.press("center");
        System.out.println("T58 " + System.currentTimeMillis());
        assertTrue(remote.waitFor(() -> remote.texts().equals(" [News] [Sport] [News 1] [News 2]"), 10));
        System.out.println("T59 " + System.currentTimeMillis());
        assertEquals("News 1", focused());
        System.out.println("T60 " + System.currentTimeMillis());
        assertTrue(remote.current().getWindow().getCurrentFocus().isSelected());
        System.out.println("T61 " + System.currentTimeMillis());
        remote.press("back");
        System.out.println("T62 " + System.currentTimeMillis());
        assertEquals("News", focused());
        System.out.println("T63 " + System.currentTimeMillis());
        remote.press("down");
        System.out.println("T64 " + System.currentTimeMillis());
        remote.press("center");
        System.out.println("T65 " + System.currentTimeMillis());
        assertEquals(" [News] [Sport] [Sport 1]", remote.texts());
        System.out.println("T66 " + System.currentTimeMillis());
        remote.press("right");
        System.out.println("T67 " + System.currentTimeMillis());
        Activity chooser = remote.current();
        System.out.println("T68 " + System.currentTimeMillis());
        remote.press("center");
        System.out.println("T69 " + System.currentTimeMillis());
        assertTrue(chooser.isFinishing());
        System.out.println("T70 " + System.currentTimeMillis());
        shadowOf(live).receiveResult(new Intent(live, LiveChooseChannelActivity.class),
                shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        System.out.println("T72 " + System.currentTimeMillis());
        assertTrue(remote.waitFor(() -> remote.texts().equals(" [Sport 1]"), 10));
        System.out.println("T73 " + System.currentTimeMillis());

        remote.press("center");
        System.out.println("T75 " + System.currentTimeMillis());
        assertEquals("Sport 1", focused());
        System.out.println("T76 " + System.currentTimeMillis());
        remote.press("back");
        System.out.println("T77 " + System.currentTimeMillis());
        remote.press("back");
        System.out.println("T78 " + System.currentTimeMillis());
        assertTrue(remote.current() == live);
        System.out.println("T79 " + System.currentTimeMillis());
        remote.press("back");
        System.out.println("T80 " + System.currentTimeMillis());
        assertTrue(live.isFinishing());
        System.out.println("T81 " + System.currentTimeMillis());
    }

    @Test
    public void anEmptyListShowsTheTips() throws Exception {
        StandIn.write(LIST, "{\"categories\":[]}");
        System.out.println("T86 " + System.currentTimeMillis());
        SyncLiveChannel.init(context);
        System.out.println("T87 " + System.currentTimeMillis());
        SyncLiveChannel.getChannels().blockingGet();
        System.out.println("T88 " + System.currentTimeMillis());
        StandIn.write(LIST, CHANNELS.replace('\'', '"'));
        System.out.println("T89 " + System.currentTimeMillis());
        remote.launch(new Intent(context, TvLiveActivity.class));
        System.out.println("T90 " + System.currentTimeMillis());
        assertTrue(remote.waitFor(() -> remote.texts().contains(context.getString(R.string.live_no_channel)), 10));
        System.out.println("T91 " + System.currentTimeMillis());
        remote.launch(new Intent(context, LiveChooseChannelActivity.class));
        System.out.println("T92 " + System.currentTimeMillis());
        assertTrue(remote.waitFor(() -> remote.texts().equals(" [" + context.getString(R.string.live_no_channel) + "]"), 10));
        System.out.println("T93 " + System.currentTimeMillis());
    }
}
