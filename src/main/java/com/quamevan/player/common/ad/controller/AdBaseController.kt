package com.quamevan.player.common.ad.controller

import android.app.Application
import android.content.Context

import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.ad.util.AdContainer
import com.quamevan.player.common.ad.util.AdManager

/**
 * Base of the ad controllers: each shows the ad of one position (an AdInfo type) through the
 * container of the SDK that serves it, and tells its callback "onAdClosed" once when that ad ends
 * (finished, skipped, closed, terminated or failed) or its owner ends it. The companion holds the
 * app's hooks into the ad layer. Used on the main thread.
 */
abstract class AdBaseController(private val type: String?) {
    private var container: AdContainer? = null
    private var callback: AdCallback? = null

    protected fun getContainer(): AdContainer? = container

    protected fun setCallback(callback: AdCallback?) {
        this.callback = callback
    }

    /** Whether an ad is on for this position. */
    open fun isEnable(): Boolean = AdManager.getAdInfo(type) != null

    /**
     * The container of the SDK that serves this position, listened to; null when no ad is on or
     * the SDK's plugin is not ready.
     */
    protected fun createContainer(): AdContainer? {
        val info = AdManager.getAdInfo(type) ?: return null
        val ad = AdManager.adMap[info.sdk]?.create(info) ?: return null
        if (!ad.initPlugin()) {
            LogUtil.d("AD_LOG", "Plugin not ready: ", ad.getSdkName())
            return null
        }
        LogUtil.d("AD_LOG", type, " ad by ", ad.getSdkName(), " ", ad.getSdkVer(), " app ", ad.getSdkAppCode(),
            " plugin ", ad.getPluginAppCode())
        ad.setOnAdDisplayListener(OnAdDisplayListener { if (it in END) end() })
        container = ad
        live.add(this)
        return ad
    }

    /** Closes the ad and tells the callback, once, with this controller and the arguments. */
    protected fun end(vararg args: Any?) {
        val told = callback
        release()
        told?.doSomething("onAdClosed", this, *args)
    }

    /** Closes the ad without telling. */
    protected fun release() {
        callback = null
        val ad = container ?: return
        container = null
        live.remove(this)
        ad.close()
    }

    companion object {
        private val END = setOf("onFinished", "onSkipped", "onClosed", "onTerminated", "onFailed")
        /** The controllers whose ad is open. */
        private val live = LinkedHashSet<AdBaseController>()

        /** From here on the ad settings can be read. */
        fun onAppAttachBaseContext(app: Application, base: Context) {
            AdManager.init(app)
        }

        /** Takes the ad state from the settings in the background. */
        fun onAppCreate(app: Application) {
            Thread { AdManager.initAdState() }.start()
        }

        /** Closes every open ad. */
        fun exit() {
            live.toList().forEach { it.release() }
        }
    }
}
