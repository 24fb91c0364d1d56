/*
 * Shows a film's synopsis: hands the extras it was started with (TvVideoSynopsisFragment.show)
 * to a TvVideoSynopsisFragment as its arguments and adds it to the layout container.
 */
package com.quamevan.tv.activity;

import android.os.Bundle;

import com.quamevan.player.activity.BaseActivity;
import com.quamevan.tv.R;
import com.quamevan.tv.player.TvVideoSynopsisFragment;

public class TvVideoSynopsisActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_video_synopsis);
        if (savedInstanceState == null) {
            TvVideoSynopsisFragment fragment = new TvVideoSynopsisFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
