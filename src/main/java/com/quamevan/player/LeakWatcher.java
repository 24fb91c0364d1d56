package com.quamevan.player;

/**
 * Watches objects that should be garbage-collected soon (for example destroyed screens) and
 * reports the ones that stay alive. The app holds one in TVApp.leakWatcher when leak checks are on.
 */
public interface LeakWatcher {
    void watch(Object object);
}
