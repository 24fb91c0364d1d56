/*
 * Hosts a TvPlayFragment in R.id.container and, on creation and on each new intent, sets the
 * window to full brightness and holds a five-minute partial wake lock. A Brightness event
 * delivered on the main thread re-runs the same brightness and wake-lock step with its own level.
 * onNewIntent unregisters the current fragment's event bus, releases that fragment and swaps in a
 * fresh TvPlayFragment, so each intent gets its own fragment. Back presses are handed to the
 * fragment instead of the default activity handling.
 */
package com.quamevan.tv.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PowerManager
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.WindowManager

import com.quamevan.player.activity.BaseActivity
import com.quamevan.tv.R
import com.quamevan.tv.player.TvPlayFragment

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TvPlayerActivity : BaseActivity() {

    var container: ViewGroup? = null
    var tvFg: TvPlayFragment? = null
    private var wakeLock: PowerManager.WakeLock? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_player)
        container = findViewById<ViewGroup>(R.id.container)
        // Empties the container before the fragment is added, so it holds only the fragment's
        // view.
        container?.removeAllViews()
        tvFg = TvPlayFragment()
        supportFragmentManager.beginTransaction()
                .add(R.id.container, tvFg as Fragment, "")
                .commit()

        brightness(255, 300000L)
    }

    /**
     * Each call releases the previous wake lock, makes a new one held for the timeout and applies
     * brightnessLevel to this window.
     */
    private fun brightness(brightnessLevel: Int, timeout: Long) {
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock?.release()
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Lock") // 保持CPU运行
        wakeLock?.acquire(timeout) // 持有一段时间
        wakeLock?.setReferenceCounted(false)

        changeAppBrightness(brightnessLevel)
    }

    /**
     * 改变app亮度
     *
     * @param brightness  亮度值[0-255]，-1 表示跟随系统
     */
    private fun changeAppBrightness(brightness: Int) {
        val lp = window.attributes
        if (brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        } else {
            // Any level at or below 0 other than -1 becomes 1, so the window never goes fully
            // dark: 0 gives 1/255 ≈ 0.004, 128 gives about 0.502 and 255 gives 1.0.
            val tmpInt: Int
            if (brightness <= 0) {
                tmpInt = 1
            } else {
                tmpInt = brightness
            }
            lp.screenBrightness = tmpInt / 255f
        }
        window.attributes = lp
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        return when (event?.keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                tvFg?.dispatchKeyEvent(event)
                false
            }
            else -> {
                super.dispatchKeyEvent(event)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        wakeLock?.release()
    }

    /**
     * Event payload for onEventBrightness; bright uses the same 0-255 scale, with -1 meaning
     * follow the system setting.
     */
    class Brightness(var bright: Int)

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onEventBrightness(brightness: Brightness) {
        /**
         * Each event also replaces the wake lock, restarting its 300000 ms hold.
         */
        brightness(brightness.bright, 300000L)
    }


    public fun unregisterEventBus() {
        tvFg?.unregisterEventBus()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if(container == null) {
            container = findViewById<ViewGroup>(R.id.container)
        }

        // Stores the new intent so later getIntent() calls see its extras instead of the first
        // intent's.
        setIntent(intent)

        unregisterEventBus()

        // An attached fragment is released and replaced; otherwise a new fragment is simply added.
        if(tvFg!=null && tvFg!!.isAdded){
            var tv = TvPlayFragment()
            tvFg?.release()
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, tv)
                    .commit()

            tvFg = tv

            brightness(255, 300000L)
        }else{
            tvFg = TvPlayFragment()
            supportFragmentManager.beginTransaction().add(R.id.container, tvFg as Fragment).commit()

            brightness(255, 300000L)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }
}
