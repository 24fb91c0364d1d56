package com.quamevan.player.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quamevan.player.BaseApplicationInterface;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * Base of every screen. It registers the screen in the app's activity list (so exit can finish
 * all of them) and subscribes screens that declare @Subscribe methods to the default EventBus for
 * their whole life, from onCreate to onDestroy.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getApplication() instanceof BaseApplicationInterface) {
            ((BaseApplicationInterface) getApplication())._addActivity(this);
        }
        if (hasSubscriberMethods() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (getApplication() instanceof BaseApplicationInterface) {
            ((BaseApplicationInterface) getApplication())._removeActivity(this);
        }
    }

    /**
     * EventBus refuses a subscriber without @Subscribe methods, so only screens that declare one
     * (in their own class or a superclass below this one) are registered.
     */
    private boolean hasSubscriberMethods() {
        for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
