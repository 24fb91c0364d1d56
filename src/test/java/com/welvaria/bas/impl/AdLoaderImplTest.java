/*
 * Robolectric tests of AdLoaderImpl that serve VAST documents through StandIn and check three
 * things: the error codes its listeners receive, the request log for pings and media fetches, and
 * how long the main looper must run before a timeout is reported. Codes go into
 * CopyOnWriteArrayList instances because listeners can add to them from threads other than the
 * test's own thread.
 */
package com.welvaria.bas.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.quamevan.tv.StandIn;
import com.welvaria.bas.bean.VAST;
import com.welvaria.bas.data.VASTVO;
import com.welvaria.bas.util.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderImplTest {
    private static final String VASTD = "bas.videoapp.example/bas/vastd";

    @Test
    public void requestFails403Offline103WithoutAdAfterPingingItsErrorsAnd400WithoutAnswerIn1500ms() throws Exception {
        StandIn.start();
        Context app = RuntimeEnvironment.getApplication();
        NetworkUtils.init(app);
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        List<Integer> codes = new CopyOnWriteArrayList<>();
        AdLoaderImpl loader = new AdLoaderImpl(app);
        loader.addAdErrorListener(event -> codes.add(event.getError().getErrorCode()));
        // With no active network, 403 is asserted straight after requestAd with no idling, so that
        // error is reported before requestAd returns.
        shadowOf(net).setActiveNetworkInfo(null);
        loader.requestAd(new AdRequestImpl());
        assertEquals(Arrays.asList(403), codes);

        shadowOf(net).setActiveNetworkInfo(online);
        int mark = StandIn.requests().length();
        // The document has an Error URL but no Ad, so the test expects the Error URL to be
        // requested with __ERRORCODE__ replaced by 400, __OTHER__ left empty and an rnd parameter
        // added, and expects the listener to get 103.
        StandIn.write(VASTD, "<VAST version=\"3.0\"><Error>http://track.example/err?c=__ERRORCODE__&amp;o=__OTHER__</Error></VAST>");
        loader.requestAd(new AdRequestImpl());
        String ping = "GET http://track.example/err?c=400&o=&rnd=";
        // This waits up to 100 × 50 ms = 5 s for both the second code and the ping.
        for (int i = 0; i < 100 && (codes.size() < 2 || !StandIn.requests().substring(mark).contains(ping)); i++) {
            Thread.sleep(50);
        }
        assertTrue(StandIn.requests().substring(mark).contains(ping));
        // Two seconds of looper time add no further code, so a request that already failed reports
        // no timeout later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList(403, 103), codes);

        new File(StandIn.FOLDER, VASTD).delete();
        loader.requestAd(new AdRequestImpl());
        // With the document gone no answer arrives; nothing is reported after 1400 ms of looper
        // time, and 400 is reported by 1600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(2, codes.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Arrays.asList(403, 103, 400), codes);
    }

    @Test
    public void afterATimeoutTheNextAdLoadsWithoutLateTimeoutItsPlayableMediaIsCachedAndACancelledTrackerSendsNothing() throws Exception {
        StandIn.start();
        Context app = RuntimeEnvironment.getApplication();
        NetworkUtils.init(app);
        List<Integer> codes = new CopyOnWriteArrayList<>();
        List<Object> loaded = new CopyOnWriteArrayList<>();
        AdLoaderImpl loader = new AdLoaderImpl(app);
        loader.addAdErrorListener(event -> codes.add(event.getError().getErrorCode()));
        loader.addAdLoadedListener(loaded::add);
        int mark = StandIn.requests().length();
        loader.requestAd(new AdRequestImpl());
        for (int i = 0; i < 100 && !StandIn.requests().substring(mark).contains("POST http://" + VASTD); i++) {
            Thread.sleep(50);
        }
        // Letting the not-found answer arrive first means the 400 below comes from the looper
        // timeout after that answer.
        Thread.sleep(200); // its answer, not found, has come
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(Arrays.asList(400), codes);

        // a linear creative without media files comes first
        String xml = "<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear><Duration>00:00:05</Duration></Linear></Creative>"
                + "<Creative><Linear><Duration>00:00:05</Duration><TrackingEvents><Tracking event=\"start\">http://track.example/start</Tracking>"
                + "</TrackingEvents><MediaFiles><MediaFile type=\"image/jpeg\">http://media.example/second.jpg</MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
        StandIn.write("media.example/second.jpg", new byte[100]);
        StandIn.write(VASTD, xml);
        mark = StandIn.requests().length();
        try {
            loader.requestAd(new AdRequestImpl());
            // The main looper is idled on each pass so loaded callbacks posted to it can run while
            // the media request is awaited.
            for (int i = 0; i < 100 && (loaded.isEmpty() || !StandIn.requests().substring(mark).contains("media.example/second.jpg")); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // The finally block removes the document even if polling throws, so no later request
            // finds it.
            new File(StandIn.FOLDER, VASTD).delete();
        }
        // Still one load and one 400 after two more seconds, so the successful request does not
        // time out later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, loaded.size());
        assertEquals(Arrays.asList(400), codes);
        // The first creative has no MediaFile, so the media fetched is the second creative's
        // image.
        assertTrue(StandIn.requests().substring(mark).contains("GET http://media.example/second.jpg"));

        AdTrackImpl tracker = new AdTrackImpl();
        // The same XML is parsed with Simple XML into VAST and converted with VASTVO.transform
        // into the object the tracker is given.
        tracker.Start(VASTVO.transform(new Persister().read(VAST.class, xml)), null);
        tracker.cancel();
        Thread.sleep(200);
        // Six seconds of looper time with real sleeps on both sides give any scheduled start ping
        // the time to be sent; none must be in the log.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Thread.sleep(300);
        assertFalse(StandIn.requests().substring(mark).contains("track.example/start"));
    }
}
