/*
 * Shows playback history on TV by forcing landscape and adding PlayHistoryFragment4TV into the
 * layout container with an empty tag.
 */
package com.quamevan.tv.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.quamevan.player.activity.BaseActivity;
import com.quamevan.tv.R;
import com.quamevan.tv.history.PlayHistoryFragment4TV;

public class PlayHistoryTVActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_history_tv);
        // Orientation is requested only when not already landscape, so no redundant orientation
        // request is made.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        PlayHistoryFragment4TV playHistoryFragment = new PlayHistoryFragment4TV();
        getSupportFragmentManager().beginTransaction().add(R.id.activity_play_history_tv,
                playHistoryFragment, "").commit();
    }
}
