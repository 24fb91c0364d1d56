package com.quamevan.player.common.ad.controller;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;

import com.quamevan.player.common.ad.util.AdManager;
import com.quamevan.tv.BuildConfig;
import com.quamevan.tv.R;
import com.quamevan.tv.Remote;
import com.quamevan.tv.StandIn;
import com.quamevan.tv.activity.HomeActivity;
import com.quamevan.tv.activity.SplashActivity;
import com.welvaria.bas.bean.VAST;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private void ads(String json) {
        app.getSharedPreferences("ad_setting", Context.MODE_PRIVATE).edit().putString("ad_info", json).commit();
    }

    @Test
    public void enabledSplashAdPlaysItsVastAdWithTrackingAndTheSplashGoesOnWhenItCloses() throws Exception {
        StandIn.start();
        ads("[{\"type\":\"splash\",\"sdk\":\"SOFA\",\"app_id\":7,\"slot\":2,\"enable\":true}]");
        String t = "http://track.example/splash/", events = "";
        for (String e : new String[]{"start", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) events += "<Tracking event=\"" + e + "\">" + t + e + "</Tracking>";
        String vast = "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><Impression>" + t
                + "imp</Impression><Creatives><Creative><Linear><Duration>00:01:00</Duration><TrackingEvents>" + events
                + "<Tracking event=\"progress\" offset=\"50%\">" + t + "p?os=__OS__</Tracking></TrackingEvents><MediaFiles>"
                + "<MediaFile type=\"image/jpeg\">http://media.example/ad.jpg</MediaFile></MediaFiles></Linear></Creative>"
                + "</Creatives></InLine></Ad></VAST>";
        StandIn.write("bas.videoapp.example/bas/vastd", vast);
        new Persister().read(VAST.class, vast); // loads the parser's classes ahead of the ad's 1500 ms timeout
        int mark = StandIn.requests().length();
        Remote remote = new Remote();
        remote.launch(app.getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID));
        assertTrue(remote.waitFor(() -> remote.texts().contains("数据合并完成"), 30));
        ViewGroup box = remote.current().findViewById(R.id.tv_splash_ad_container);
        assertTrue(remote.current() instanceof SplashActivity && box.getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(remote.waitFor(() -> remote.current() instanceof HomeActivity, 5));
        assertTrue(remote.waitFor(() -> log(mark).contains(t + "complete?"), 5));
        assertTrue(log(mark).contains("POST http://bas.videoapp.example/bas/vastd"));
        for (String e : new String[]{"imp?", "start?", "firstQuartile?", "midpoint?", "thirdQuartile?", "p?os=0&rnd="}) {
            assertTrue(e, log(mark).contains(t + e));
        }
    }

    @Test
    public void listAdRowHasAnAdOnlyWhenItsSdkServesItAndTellsItsEndOnce() {
        ads("[{\"type\":\"splash\",\"sdk\":\"SOFA\",\"enable\":false},{\"type\":\"list\",\"sdk\":\"DANGBEI\",\"enable\":true},"
                + "{\"type\":\"other\",\"sdk\":\"NONE\",\"enable\":true}]");
        AdManager.initAdState();
        assertFalse(SplashAdCtr.instance().isEnable());
        List<Object> heard = new ArrayList<>();
        AdCallback callback = (method, args) -> heard.addAll(Arrays.asList(method, Arrays.asList(args)));
        assertFalse(new FilterListAdCtr(app, "other", callback).isEnable());
        FilterListAdCtr closed = new FilterListAdCtr(app, "list", callback);
        FilterListAdCtr failed = new FilterListAdCtr(app, "list", callback);
        assertTrue(closed.isEnable() && failed.isEnable());
        closed.closeAd(3);
        failed.notifyAdExposure(); // the Dangbei stand-in has no ad to show
        failed.closeAd(0);
        closed.closeAd(0);
        assertEquals(Arrays.asList("onAdClosed", Arrays.asList(closed, 3), "onAdClosed", Arrays.asList(failed)), heard);
    }

    private static String log(int mark) {
        try {
            return StandIn.requests().substring(mark);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
