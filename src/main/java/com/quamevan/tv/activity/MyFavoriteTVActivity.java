/*
 * Shows the favorites list on TV by forcing landscape and adding MyFavoriteFragment4TV into the
 * layout container with an empty tag.
 */
package com.quamevan.tv.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.quamevan.player.activity.BaseActivity;
import com.quamevan.tv.R;
import com.quamevan.tv.history.MyFavoriteFragment4TV;

public class MyFavoriteTVActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorite_tv);
        // Orientation is requested only when not already landscape, so no redundant orientation
        // request is made.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        MyFavoriteFragment4TV myFavoriteFragment=new MyFavoriteFragment4TV();

        getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_my_favorite_tv,myFavoriteFragment,"").commit();

    }
}
