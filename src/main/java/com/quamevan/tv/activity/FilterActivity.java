/*
 * Hosts a single FilterFragment in R.id.container and rebuilds it from each incoming intent. The
 * activity's intent extras become the fragment's arguments only when they carry a positive
 * "channel_id". A repeated launch arrives through onNewIntent, which unregisters the old fragment
 * from its event bus and then swaps in a new one. mFilterFragment always points at the fragment
 * most recently built.
 */
package com.quamevan.tv.activity;

import android.content.Intent;
import android.os.Bundle;

import com.quamevan.player.activity.BaseActivity;
import com.quamevan.tv.R;
import com.quamevan.tv.filter.FilterFragment;

public class FilterActivity extends BaseActivity {
    private Long channel_id = -1L;
    private FilterFragment mFilterFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView(){
        // A screen recreated from saved state gets its fragment back from the fragment manager.
        mFilterFragment = (FilterFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (mFilterFragment != null) {
            return;
        }
        // The state-loss-tolerant commit lets the first transaction go through even if state has
        // already been saved.
        mFilterFragment = newInstance(getIntent());
        getSupportFragmentManager().beginTransaction().add(R.id.container, mFilterFragment).commitAllowingStateLoss();
    }




    /**
     * Also overwrites mFilterFragment as a side effect. Callers then assign the same instance
     * again.
     */
    private FilterFragment newInstance(Intent intent){
         Bundle  extras = intent.getExtras();
        mFilterFragment = new FilterFragment();
        // A missing key reads as 0 from getLong, so the fragment then gets no arguments at all.
        if (extras != null && extras.getLong("channel_id") > 0) {
            mFilterFragment.setArguments(extras);
        }
        return mFilterFragment;
    }


    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
       // The old fragment leaves its event bus before the replacement is created, so events never
       // reach both fragments.
       if(mFilterFragment != null){
           mFilterFragment.unregisterEventBus();
       }

        // Replace only when the current fragment is attached. Otherwise the new one is added
        // directly.
        if (mFilterFragment != null && mFilterFragment.isAdded()) {
            FilterFragment newFragment = newInstance(intent);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, newFragment).commit();
            mFilterFragment = newFragment;

        } else {
            mFilterFragment = newInstance(intent);
            getSupportFragmentManager().beginTransaction().add(R.id.container, mFilterFragment).commit();
        }

    }
}
