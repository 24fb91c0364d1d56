package com.quamevan.tv.home;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import com.quamevan.tv.*;
import com.quamevan.tv.activity.HomeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import androidx.test.platform.app.InstrumentationRegistry;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeProbeTest {
    @Test
    public void probe() throws Exception {
        StandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        Remote remote = new Remote();
        remote.launch(context.getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID));
        assertTrue(remote.waitFor(() -> remote.current() instanceof HomeActivity, 30));
        View d0 = remote.current().getWindow().getDecorView();
        System.out.println("R0 focus " + d0.findFocus());
        for (String k : new String[]{"", "up", "down", "right", "up", "down", "down", "right", "up", "left", "down", "down"}) {
            if (!k.isEmpty()) remote.press(k);
            System.out.println("KEY " + k + " -> " + remote.current().getClass().getSimpleName() + " focus " + d0.findFocus() + " / " + remote.current().getCurrentFocus());
        }
    }
}
