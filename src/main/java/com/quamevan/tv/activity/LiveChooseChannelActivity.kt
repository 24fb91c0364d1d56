/*
 * Shows a LiveChooseChannelFragment inside R.id.container, built from the "currentChannelId"
 * intent extra, and hands Back presses to that fragment's exit().
 */
package com.quamevan.tv.activity

import android.os.Bundle
import android.view.KeyEvent

import com.quamevan.player.activity.BaseActivity
import com.quamevan.tv.R
import com.quamevan.tv.live.LiveChooseChannelFragment

class LiveChooseChannelActivity : BaseActivity() {

    /**
     * Assigned in onCreate, and dispatchKeyEvent reads it, so it is set before any key reaches
     * this activity.
     */
    lateinit var fragment: LiveChooseChannelFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_choose_channel)
        // getStringExtra gives null when the launching intent lacks this extra, and that null is
        // passed to instance() unchanged.
        val channelId = intent.getStringExtra("currentChannelId")
        fragment = LiveChooseChannelFragment.instance(channelId)
        this.supportFragmentManager.beginTransaction().add(R.id.container, fragment, "").commit()
    }

    override fun finish() {
        super.finish()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // For a Back press the fragment's exit() result is returned, and super never sees the event.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return fragment.exit()
        }
        return super.dispatchKeyEvent(event)
    }
}
