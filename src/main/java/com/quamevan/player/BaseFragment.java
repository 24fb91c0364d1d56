package com.quamevan.player;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the app's fragments: EventBus registration on request, a screen wake lock held while
 * the fragment lives, and a hook that hands the saved state to the fragment on every resume.
 */
public class BaseFragment extends Fragment {
    private Bundle savedState;
    private PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        onRestoreSaveStateWhenResume(savedState);
    }

    /**
     * Called on every resume with the state the fragment was created from (null on a fresh
     * start); subclasses refresh what may have changed while they were in the background.
     */
    public void onRestoreSaveStateWhenResume(@Nullable Bundle savedInstanceState) {
    }

    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Safe to call more than once, and also for a fragment that registered itself directly.
     */
    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Keeps the screen on under the given tag until this fragment is destroyed. A null context
     * means this fragment's own.
     */
    public void keepAwake(@Nullable Context context, String tag) {
        Context ctx = context != null ? context : getContext();
        if (ctx == null || (wakeLock != null && wakeLock.isHeld())) {
            return;
        }
        PowerManager pm = (PowerManager) ctx.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, tag);
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
    }

    public View initViewById(int id, View root) {
        return root.findViewById(id);
    }

    /**
     * Closes the screen that hosts this fragment.
     */
    public void finish() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }
}
