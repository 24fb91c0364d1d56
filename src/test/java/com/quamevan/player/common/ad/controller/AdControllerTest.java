/*
 * Tests ad controllers under Robolectric in two ways. The first is a full app launch in which the
 * splash ad comes from a VAST response written with StandIn. The second uses list-ad controllers
 * configured through the ad_setting preferences. The splash test records the length of StandIn's
 * request log before launching and reads only the newer part through log, so requests made by
 * earlier tests don't count. ads writes the JSON ad configuration, and AdManager.initAdState is
 * then called to apply it.
 */
package com.quamevan.player.common.ad.controller;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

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

import java.io.File;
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
    private static final String VASTD = "bas.videoapp.example/bas/vastd";
    private final Context app = RuntimeEnvironment.getApplication();

    private void ads(String json) {
        // commit writes synchronously, so the setting is stored before the test goes on to
        // initAdState.
        app.getSharedPreferences("ad_setting", Context.MODE_PRIVATE).edit().putString("ad_info", json).commit();
    }

    @Test
    public void shippedSplashAdPlaysBothCreativesOfItsVastAdWithTrackingAndTheSplashGoesOnWhenTheyEnd() throws Exception {
        StandIn.start();
        StandIn.write("media.example/ad.jpg", new byte[100]);
        StandIn.write("media.example/ad.mp4", new byte[1000]);
        String t = "http://track.example/splash/";
        String vast = "<VAST version=\"3.0\"><Ad id=\"1\"><InLine><Impression>" + t + "imp?n=1</Impression><Creatives>"
                + creative("image/jpeg", "ad.jpg", t + "a/") + creative("video/mp4", "ad.mp4", t + "b/") + "</Creatives></InLine></Ad></VAST>";
        StandIn.write(VASTD, vast);
        new Persister().read(VAST.class, vast); // loads the parser's classes ahead of the ad's 1500 ms timeout
        // mark is the log length at this point, so log(mark) returns only the requests made from
        // here on.
        int mark = StandIn.requests().length();
        Remote remote = new Remote();
        try {
            remote.launch(app.getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID));
            // The splash first finishes its data step, shown by that text, and only then is the
            // image creative expected in the ad container.
            assertTrue(remote.waitFor(() -> remote.texts().contains("数据解压完成"), 30));
            ViewGroup box = remote.current().findViewById(R.id.tv_splash_ad_container);
            assertTrue(remote.current() instanceof SplashActivity && box.getChildAt(0) instanceof ImageView);
            // Idling for 31 seconds passes the image's 30-second duration, so the container must
            // now hold a VideoView. Thirty more seconds end the video, after which the splash must
            // continue to HomeActivity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            assertTrue(remote.current() instanceof SplashActivity && box.getChildAt(0) instanceof VideoView);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertTrue(remote.waitFor(() -> remote.current() instanceof HomeActivity, 5));
            assertTrue(remote.waitFor(() -> log(mark).contains(t + "b/complete?"), 5));
        } finally {
            // The VAST file is deleted even when an assertion fails, so that later launches are
            // not served this ad.
            new File(StandIn.FOLDER, VASTD).delete();
        }
        assertTrue(log(mark).contains("POST http://bas.videoapp.example/bas/vastd"));
        assertTrue(log(mark).contains("GET http://media.example/ad.jpg") && log(mark).contains("GET http://media.example/ad.mp4"));
        // Both creatives must fire all five quartile events and the 50% progress event. In the
        // progress URL, __OS__ has become 0 and a rnd parameter has been appended.
        for (String e : new String[]{"start?", "firstQuartile?", "midpoint?", "thirdQuartile?", "complete?", "p?os=0&rnd="}) {
            assertTrue(e, log(mark).contains(t + "a/" + e) && log(mark).contains(t + "b/" + e));
        }
        // Splitting on the impression URL gives one more piece than there are matches, hence the
        // minus one: the impression fires exactly once although the ad has two creatives. The ? is
        // escaped because split takes a regex.
        assertEquals(1, log(mark).split(t + "imp\\?n=1&rnd=").length - 1);
    }

    /** A 30-second linear creative of a media file at media.example, tracked under the prefix. */
    private static String creative(String type, String file, String t) {
        String events = "";
        // Each of the five events becomes a Tracking element whose URL is the prefix followed by
        // the event name, for example prefix + "start".
        for (String e : new String[]{"start", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) events += "<Tracking event=\"" + e + "\">" + t + e + "</Tracking>";
        return "<Creative><Linear><Duration>00:00:30</Duration><TrackingEvents>" + events + "<Tracking event=\"progress\" offset=\"50%\">"
                + t + "p?os=__OS__</Tracking></TrackingEvents><MediaFiles><MediaFile type=\"" + type + "\">http://media.example/" + file
                + "</MediaFile></MediaFiles></Linear></Creative>";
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
        // closeAd(3) reports onAdClosed with the controller and 3. An exposure with no ad to show
        // reports onAdClosed with only the controller. The later closeAd(0) calls add nothing, so
        // each controller reports its end once.
        closed.closeAd(3);
        failed.notifyAdExposure(); // the Dangbei stand-in has no ad to show
        failed.closeAd(0);
        closed.closeAd(0);
        assertEquals(Arrays.asList("onAdClosed", Arrays.asList(closed, 3), "onAdClosed", Arrays.asList(failed)), heard);
    }

    /**
     * The log is cut at mark. Any checked exception is wrapped in IllegalStateException, so
     * callers and lambdas need no throws clause.
     */
    private static String log(int mark) {
        try {
            return StandIn.requests().substring(mark);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
