/*
 * Hosts a LiveFragment in R.id.container and holds a partial wake lock from creation until it
 * times out or the activity is destroyed; Back presses go to the fragment instead of the default
 * activity handling.
 */
package com.quamevan.tv.activity

import android.content.Context
import android.os.Bundle
import android.os.PowerManager
import android.view.KeyEvent

import com.quamevan.player.activity.BaseActivity
import com.quamevan.tv.R
import com.quamevan.tv.live.LiveFragment

class TvLiveActivity : BaseActivity() {

    lateinit var liveFragment: LiveFragment
    private var wakeLock: PowerManager.WakeLock? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_live)
        liveFragment = LiveFragment()
        supportFragmentManager.beginTransaction().add(R.id.container, liveFragment, "").commit()
        // Holds the wake lock for 300000 ms, that is five minutes; unlike in TvPlayerActivity,
        // brightness() here only handles the wake lock.
        brightness(255, 300000L)
    }

    private fun brightness(brightnessLevel: Int, timeout: Long) {
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Lock") // 保持CPU运行
        wakeLock?.acquire(timeout) // 持有一段时间
        // With reference counting off, the single release() in onDestroy frees the lock outright.
        wakeLock?.setReferenceCounted(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        wakeLock?.release()
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        return when (event?.keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                liveFragment.dispatchKeyEvent(event)
                // The event is passed to the fragment and false is returned, so
                // super.dispatchKeyEvent never runs its default Back handling.
                false
            }
            else -> {
                super.dispatchKeyEvent(event)
            }
        }
    }
}
