/*
 * The ranking screen: the film ranking of the film database (RankingFragment) on its own.
 */
package com.quamevan.tv.activity;

import android.os.Bundle;

import com.quamevan.player.activity.BaseActivity;
import com.quamevan.tv.home.RankingFragment;

public class RankingTVActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RankingFragment()).commit();
        }
    }
}
