/*
 * Plays films on the TV player screen against pages and streams written through StandIn before
 * each test. It checks start position, error handling, source switching, full screen, brightness,
 * and the info and menu panels. Playback starts either through PlayUtils.play or through a sticky
 * PlayVideoEvent followed by launching TvPlayerActivity. It is then driven by Remote key presses
 * and checked through the IjkVideoView, the screen text, the favourites store and the request log.
 * The Remote is closed after each test.
 */
package com.quamevan.tv.player;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;

import com.quamevan.player.download.DownloadUtils;
import com.quamevan.player.download.MyFavoriteDBManager;
import com.quamevan.player.paly.PlayVideoEvent;
import com.quamevan.player.paly.download_base.DownloadDBManager;
import com.quamevan.tv.R;
import com.quamevan.tv.Remote;
import com.quamevan.tv.StandIn;
import com.quamevan.tv.activity.TvPlayerActivity;
import com.quamevan.tv.activity.TvVideoSynopsisActivity;
import com.quamevan.tv.model.Movie;
import com.wmshua.player.db.film.FilmDBUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

import tv.danmaku.ijk.media.player.widget.IjkVideoView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TvPlayFragmentTest {
    /**
     * The video tag gives a head of 90000 ms and a tail of 1200000 ms. The playlist written in
     * setUp has two 600-second segments, so the tail falls at the stream's 20-minute end.
     */
    private static final String PAGE = "<video data-head=\"90000\" data-tail=\"1200000\"><source label=\"高清\" src=\"http://www.site.example/v/m.m3u8\"></video>";
    private final Context context = RuntimeEnvironment.getApplication();
    private final Remote remote = new Remote();
    private final MyFavoriteDBManager favourites = new MyFavoriteDBManager(context);

    /** The film DB installed as the updater does; the film's site page with a 20-minute stream. */
    @Before
    public void setUp() throws Exception {
        StandIn.installFilmDB(context);
        StandIn.write("www.site.example/v/1.html", PAGE);
        StandIn.write("www.site.example/v/m.m3u8", "#EXTM3U\n#EXTINF:600,\ns.ts\n#EXTINF:600,\ns.ts\n#EXT-X-ENDLIST\n");
        StandIn.write("www.site.example/v/s.ts", new byte[1000]);
    }

    /** Players of earlier tests would save their history into the next test's database. */
    @After
    public void end() {
        remote.close();
    }

    private IjkVideoView video() {
        return remote.current().findViewById(R.id.tv_player_video);
    }

    /**
     * isAutoSwitchOnError is passed through to PlayUtils.play, and settle lets the launched screen
     * come up before assertions.
     */
    private void play(Movie movie, boolean isAutoSwitchOnError) throws Exception {
        PlayUtils.play(context, movie, false, isAutoSwitchOnError);
        remote.settle();
    }

    private Movie movie(long realFilmId, String source, String url) {
        Movie movie = new Movie();
        movie.setFilmMain(FilmDBUtil.getFilmMain(context, realFilmId));
        movie.setSource(source);
        movie.setVideoUrl(url);
        return movie;
    }

    private void click(int id) throws Exception {
        remote.current().findViewById(id).requestFocus();
        remote.press("center");
    }

    private boolean shows(String regex) throws Exception {
        return remote.waitFor(() -> remote.texts().matches(".*" + regex + ".*"), 10);
    }

    private boolean requested(String text) throws Exception {
        // Waits until the request log contains text. The checked exception of requests is wrapped
        // in a RuntimeException inside the lambda.
        return remote.waitFor(() -> {
            try {
                return StandIn.requests().contains(text);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 5);
    }

    /** Plays the film with this history position saved; where it starts, then back ends the screen. */
    private int startsAt(long history) throws Exception {
        DownloadDBManager.PlayHistory saved = new DownloadDBManager.PlayHistory();
        saved.mFilmId = StandIn.FILM_ID;
        saved.mPosition = history;
        DownloadDBManager.savePlayHistory(context, saved);
        PlayUtils.play(context, StandIn.FILM_ID, null, null, false, false);
        remote.settle();
        assertTrue(remote.waitFor(() -> video().isPlaying(), 10));
        // Position read once playback starts. Back must leave no activity, so the next call starts
        // a fresh player.
        int at = video().getCurrentPosition();
        remote.press("back");
        assertNull(remote.current());
        return at;
    }

    @Test
    public void siteSourceStartsAtHistoryOrSkippedHeadAndIsCounted() throws Exception {
        // Each check allows 10000 ms around the expected start. Without skipping, a zero history
        // starts at 0.
        assertEquals(0, startsAt(0), 10000);
        // With auto skip set, a zero history starts at the 90000 ms head, announced as 01:30 in a
        // toast.
        context.getSharedPreferences("setting_attribute", 0).edit().putBoolean("skip_head_tail_auto", true).commit();
        assertEquals(90000, startsAt(0), 10000);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("01:30"));
        // A saved 300000 ms resumes there.
        assertEquals(300000, startsAt(300000), 10000);
        // 1198000 lies 2000 ms before the 1200000 tail, so instead of resuming at the end the film
        // starts again from the head.
        assertEquals(90000, startsAt(1198000), 10000);
        // The report carries the source, the percent-encoded quality label of PAGE and the 300000
        // position.
        assertTrue(requested("source=site&quality=%E9%AB%98%E6%B8%85&position=300000"));
    }

    @Test
    public void aFailureShowsItsCodeAndIsReportedOrMovesToTheNextSource() throws Exception {
        // The other source's page has no video tag, which fails with code 2 and is reported with
        // that code.
        StandIn.write("www.other.example/v/1.html", "<p>gone</p>");
        Movie movie = new Movie();
        movie.setFilmId(StandIn.FILM_ID);
        movie.setSource("other");
        play(movie, false);
        assertTrue(shows(context.getString(R.string.play_error, 2, context.getString(R.string.parser_err_no_video))));
        assertTrue(requested("source=other&err_code=2"));
        remote.press("back");
        // With auto switch on, the same failure moves on to the site source, which plays, and the
        // source list then shows site before other.
        play(movie, true);
        assertTrue(remote.waitFor(() -> video().isPlaying(), 10));
        assertTrue(shows("\\[site\\].*\\[other\\]"));
    }

    @Test
    public void fengchiPlaysThroughTheLocalProxyAndDownloadLinksThroughTheEngine() throws Exception {
        // a stream that the proxy is still relaying when the player leaves it
        StandIn.write("www.site.example/v/fc.html", "<video><source label=\"高清\" src=\"http://media.example/v/fc.mp4\"></video>");
        // 20000000 bytes keep the relay busy when back is pressed.
        StandIn.write("media.example/v/fc.mp4", new byte[20000000]);
        play(movie(1, "风驰视频", "http://www.site.example/v/fc.html"), false);
        assertTrue(remote.waitFor(() -> video().isPlaying(), 10));
        Field path = IjkVideoView.class.getDeclaredField("path");
        path.setAccessible(true);
        assertTrue(path.get(video()).toString().startsWith("http://127.0.0.1:"));
        remote.press("back");

        // The download engine is started before the thunder link is played.
        DownloadUtils.startDownloadServices();
        StandIn.write("media.example/v/bt.mp4", new byte[400000]);
        // The thunder link is the base64 of the media URL wrapped in AA and ZZ, and the player
        // must end up with a bt.mp4 path.
        play(movie(2, null, "thunder://" + Base64.encodeToString("AAhttp://media.example/v/bt.mp4ZZ".getBytes(), Base64.NO_WRAP)), false);
        assertTrue(remote.waitFor(() -> video().isPlaying(), 20));
        assertTrue(path.get(video()).toString().endsWith("bt.mp4"));
        // the local file's duration (400000 bytes at 125 per ms) goes into the play history
        assertTrue(remote.waitFor(() -> video().getDuration() == 3200, 10));
        remote.press("back");
        // After back, the 3200 ms duration seen by the player is read back from the history row.
        assertEquals(3200, DownloadDBManager.findPlayHistory(context, StandIn.FILM_ID).mDuration);
    }

    @Test
    public void backLeavesFullScreenThenEndsAndBrightnessReachesTheScreen() throws Exception {
        PlayUtils.play(context, StandIn.FILM_ID, null, null, false, false);
        remote.settle();
        View info = remote.current().findViewById(R.id.tv_player_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        // Centre hides the info panel for full screen; the first back shows it again and the
        // second ends the screen.
        remote.press("center");
        assertEquals(View.GONE, info.getVisibility());
        // A brightness of 0 reaches the window as 1/255 rather than 0.
        EventBus.getDefault().post(new TvPlayerActivity.Brightness(0));
        assertEquals(1 / 255f, remote.current().getWindow().getAttributes().screenBrightness, 1e-6);
        remote.press("back");
        assertEquals(View.VISIBLE, info.getVisibility());
        remote.press("back");
        assertNull(remote.current());
    }

    @Test
    public void infoPanelListsThePlayingSourceFirstSwitchesItStoresTheFavouriteAndOpensQRAndSynopsis() throws Exception {
        StandIn.write("www.other.example/v/1.html", PAGE);
        // The sticky event asks for the other source, so other is listed first. Focusing the
        // parent of the first view showing site and pressing centre switches to site, which then
        // moves first.
        EventBus.getDefault().postSticky(new PlayVideoEvent(false, StandIn.FILM_ID, null, null, null, "other"));
        remote.launch(new Intent(context, TvPlayerActivity.class));
        assertTrue(shows("\\[other\\].*\\[site\\]"));
        ArrayList<View> found = new ArrayList<>();
        remote.current().getWindow().getDecorView().findViewsWithText(found, "site", View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).requestFocus();
        remote.press("center");
        assertTrue(shows("\\[site\\].*\\[other\\]"));
        // The favourite button toggles: the first click stores the film and the second removes it.
        click(R.id.tv_info_favorite);
        assertNotNull(favourites.findFavorite(StandIn.FILM_ID));
        click(R.id.tv_info_favorite);
        assertNull(favourites.findFavorite(StandIn.FILM_ID));
        // The QR button shows its scan prompt. Back closes it before the synopsis button opens
        // TvVideoSynopsisActivity with the seeded film's details.
        click(R.id.tv_info_ur_qr);
        assertTrue(shows(context.getString(R.string.scann_source_url_qr_code)));
        remote.press("back");
        click(R.id.tv_info_detail);
        assertTrue(remote.current() instanceof TvVideoSynopsisActivity);
        assertTrue(shows("\\[测试电影\\] \\[热度：8.5\\].*\\[中国\\].*\\[动作\\].*\\[演员甲\\].*\\[一部测试电影\\]"));
    }

    @Test
    public void menuSwitchesSourceStoresTheFavouriteAndItsReportDialogClosesOnCentre() throws Exception {
        StandIn.write("www.other.example/v/1.html", PAGE);
        PlayUtils.play(context, StandIn.FILM_ID, null, null, false, false);
        remote.settle();
        assertTrue(shows("\\[site\\].*\\[other\\]"));
        // Menu opens the menu panel, and its report entry text shows it is up.
        remote.press("menu");
        assertTrue(shows(context.getString(R.string.player_report_err)));
        click(R.id.tv_menu_favorite);
        assertNotNull(favourites.findFavorite(StandIn.FILM_ID));
        click(R.id.tv_menu_report);
        // Report opens a dialog that centre closes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        remote.press("center");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(R.id.tv_menu_source); // opens the source list, which takes the next keys
        // Down then centre in the source list picks other, which moves to the top, and the menu
        // panel is gone afterwards.
        remote.press("down");
        remote.press("center");
        assertTrue(shows("\\[other\\].*\\[site\\]"));
        assertNull(remote.current().findViewById(R.id.tv_menu_report));
    }
}
