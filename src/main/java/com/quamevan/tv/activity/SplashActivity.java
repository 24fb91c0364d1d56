/*
 * The launcher: hosts UpdateDBFragment4TV, the splash and film-database update screen, and hands
 * it the remote's keys. The fragment opens the next screen and finishes this one when both the
 * update and the splash ad are done.
 */
package com.quamevan.tv.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.quamevan.player.activity.BaseActivity;
import com.quamevan.tv.update.UpdateDBFragment4TV;

public class SplashActivity extends BaseActivity {
    private UpdateDBFragment4TV mUpdateDBFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUpdateDBFragment = new UpdateDBFragment4TV();
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, mUpdateDBFragment).commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUpdateDBFragment.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUpdateDBFragment.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }
}
