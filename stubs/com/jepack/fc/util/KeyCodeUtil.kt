/*
 * Stand-in for the TV list library com.jepack.fc, which can't be had; written from its callers.
 * Tests on remote-control key events.
 */
package com.jepack.fc.util

import android.view.KeyEvent

object KeyCodeUtil {
    /** A key-down of the centre (OK) key; the enter keys count as centre. */
    fun isCenterKeyDown(event: KeyEvent?): Boolean = event != null && event.action == KeyEvent.ACTION_DOWN &&
            (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.keyCode == KeyEvent.KEYCODE_ENTER ||
                    event.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)

    /** A key-down of back or of the centre key. */
    fun isBackOrCenterDown(event: KeyEvent?): Boolean = isCenterKeyDown(event) ||
            (event != null && event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK)
}
