package com.quamevan.tv;

import android.content.Context;
import android.content.Intent;

import com.quamevan.player.updatedb.UpdateDBManager;
import com.quamevan.tv.activity.HomeActivity;
import com.wmshua.player.db.film.FilmDBUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void firstStartInstallsTheFilmDatabaseThenOpensHome() throws Exception {
        StandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        Remote remote = new Remote();
        remote.launch(context.getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID));
        assertTrue(remote.waitFor(() -> remote.current() instanceof HomeActivity, 30));
        assertEquals("3", String.valueOf(UpdateDBManager.getDBVersion(context)));
        assertEquals(4, FilmDBUtil.getChannelTabs(context).size());
    }
}
