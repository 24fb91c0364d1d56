package com.quamevan.tv.ad.dangbei

import android.content.Context

import com.dangbei.euthenia.ui.IAdContainer
import com.dangbei.euthenia.ui.StandInAdContainer
import com.quamevan.player.common.ad.controller.OnAdDisplayListener

/**
 * Makes the Dangbei SDK's ad containers, and passes the SDK's display callbacks to the ad layer's
 * listener by name (a finished ad reports ADS_ALL_COMPLETE before onFinished).
 */
object DAdContainer {
    fun createVideoFloatAdContainer(context: Context): IAdContainer = StandInAdContainer()

    fun createVideoSplashAdContainer(context: Context): IAdContainer = StandInAdContainer()

    fun createVideoPreAdContainer(context: Context): IAdContainer = StandInAdContainer()

    fun createVideoPauseAdContainer(context: Context): IAdContainer = StandInAdContainer()

    /** Does nothing unless container is an SDK container. */
    fun setOnAdDisplayListener(container: Any?, listener: OnAdDisplayListener) {
        if (container !is IAdContainer) return
        container.setOnAdDisplayListener(object : com.dangbei.euthenia.manager.OnAdDisplayListener {
            override fun onDisplaying() = listener.doSomething("onDisplaying")

            override fun onFinished() {
                listener.doSomething("ADS_ALL_COMPLETE")
                listener.doSomething("onFinished")
            }

            override fun onSkipped() = listener.doSomething("onSkipped")

            override fun onClosed() = listener.doSomething("onClosed")

            override fun onTriggered() = listener.doSomething("onTriggered")

            override fun onTerminated() = listener.doSomething("onTerminated")

            override fun onFailed(throwable: Throwable?) = listener.doSomething("onFailed")
        })
    }
}
