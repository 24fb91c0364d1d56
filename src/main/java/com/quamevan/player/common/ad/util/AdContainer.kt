package com.quamevan.player.common.ad.util

import android.content.Context
import android.view.ViewGroup

import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener

/**
 * Base of an ad SDK's container: one ad (AdInfo) shown through the SDK's own container object
 * (getContainer()). A subclass makes that object for the kind of ad asked (create...AdContainer,
 * false when it cannot), forwards actions and state to it and tells the listener the ad's course
 * by name ("onDisplaying", "onFinished", "onClosed", ...). What a subclass does not override
 * does nothing: its kind of ad is not made, actions are ignored, state is false.
 */
abstract class AdContainer(protected val adInfo: AdInfo?) {
    private var container: Any? = null
    private var listener: OnAdDisplayListener = OnAdDisplayListener { }

    fun getContainer(): Any? = container

    fun setContainer(container: Any?) {
        this.container = container
    }

    fun getListener(): OnAdDisplayListener = listener

    fun setListener(listener: OnAdDisplayListener) {
        this.listener = listener
    }

    /** Calls the target's public method of that name that takes nothing, if it has one. */
    fun doSomething(target: Any, method: String) {
        try {
            target.javaClass.getMethod(method).invoke(target)
        } catch (e: NoSuchMethodException) {
            LogUtil.d("AD_LOG", target.javaClass.name, " has no ", method)
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    /** Whether the SDK's plugin is ready; a container whose plugin is not is not used. */
    abstract fun initPlugin(): Boolean

    abstract fun getSdkName(): String

    abstract fun getSdkVer(): String

    abstract fun getSdkAppCode(): Int

    abstract fun getPluginAppCode(): Int

    open fun open() {}

    open fun open(z: Boolean) = open()

    open fun openedNoRemove() = open()

    open fun close() {}

    open fun disableClick() {}

    open fun setOnAdDisplayListener(l: OnAdDisplayListener) = setListener(l)

    open fun setParentView(viewGroup: ViewGroup) {}

    open fun isDisplaying(): Boolean = false

    open fun isBeforeDisplaying(): Boolean = false

    open fun createVideoFloatAdContainer(context: Context): Boolean = false

    open fun createBannerAdContainer(context: Context): Boolean = false

    open fun createFullScreenAdContainer(context: Context): Boolean = false

    open fun createVideoAdContainer(context: Context): Boolean = false

    open fun createSplashAdContainer(context: Context): Boolean = false

    open fun createPreAdContainer(context: Context): Boolean = false

    open fun createPauseAdContainer(context: Context): Boolean = false

    open fun createListItemAdContainer(context: Context): Boolean = false

    open fun onResume() {}

    open fun onPause() {}

    open fun onDestroy() {}

    companion object {
        /** Sets up the SDKs that serve ads that are on (off the main thread, before containers are made). */
        fun loadAD() {
            val context = AdManager.context ?: return
            AdManager.readAllAdInfo().filter { it.isEnable }.mapNotNull { AdManager.adMap[it.sdk] }
                .toSet().forEach { it.load(context) }
        }
    }
}
