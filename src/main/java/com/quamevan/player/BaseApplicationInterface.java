package com.quamevan.player;

import android.app.Activity;

/**
 * Implemented by the Application: BaseActivity adds itself to the app's list of open screens on
 * creation and removes itself on destruction, so the app can finish them all on exit.
 */
public interface BaseApplicationInterface {
    void _addActivity(Activity activity);

    void _removeActivity(Activity activity);
}
