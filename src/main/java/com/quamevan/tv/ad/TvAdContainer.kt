/*
 * Adapts the player's AdContainer to the DangBei SDK's IAdContainer. Each create method builds an
 * SDK container through a DAdContainer factory, stores it with setContainer and attaches a display
 * listener. The other methods fetch getContainer(), forward to it when it is an IAdContainer, and
 * log any exception instead of throwing. Until a container is set, open and the state queries
 * forward nothing, and the queries return false. setOnAdDisplayListener stores the listener, so
 * create methods called later pick it up through getListener().
 */
package com.quamevan.tv.ad

import android.content.Context
import android.os.Handler
import android.view.ViewGroup

import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.ad.AdInfo
import com.quamevan.player.common.ad.controller.OnAdDisplayListener
import com.quamevan.player.common.ad.util.AdContainer
import com.quamevan.tv.ad.dangbei.DAdContainer
import com.dangbei.euthenia.ui.IAdContainer

open class TvAdContainer(adInfo: AdInfo?) : AdContainer(adInfo) {

    /**
     * Parent passed to setParentView; close() empties it so the ad view leaves the layout.
     */
    private var viewGroup: ViewGroup? = null

    override fun initPlugin(): Boolean {
        return true
    }

    /**
     * Fixed SDK identity values reported to the base class; initPlugin simply returns true with no
     * setup.
     */
    override fun getSdkName(): String {
        return "DangBei"
    }

    override fun getSdkVer(): String {
        return "3.2.7"
    }

    override fun getSdkAppCode(): Int {
        return 1
    }

    override fun getPluginAppCode(): Int {
        return 0
    }

    /**
     * With no container, or one that is not an IAdContainer, this does nothing.
     */
    override fun open() {
        try{
            var cc = getContainer()
            if (cc is IAdContainer) {
                cc.open()
            }
        }catch (e: Exception) {
            LogUtil.e(e)
        }

    }

    override fun openedNoRemove() {
        try{
            var cc = getContainer()
            if (cc is IAdContainer) {
                cc.openedNoRemove()
            }
        }catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    override fun open(z: Boolean) {
        try{
            var cc = getContainer()
            if (cc is IAdContainer) {
                cc.open()
            }
        }catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    override fun close(){
        try{
            var cc = getContainer()
            if (cc is IAdContainer) {
                cc.close()
            }
            // Also clears every child of the parent view, not only the ad's own view.
            viewGroup?.removeAllViews()

        }catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    override fun disableClick() {
    }

    override fun setOnAdDisplayListener(l: OnAdDisplayListener) {
        setListener(l)
        // With no container yet, only the stored listener is kept, and a later create method
        // passes it on.
        if(getContainer() != null) DAdContainer.setOnAdDisplayListener(getContainer() , l)
    }

    override fun setParentView(viewGroup: ViewGroup) {
        this.viewGroup = viewGroup
        try{
            var cc = getContainer()
            if (cc is IAdContainer) {
                cc.setParentView(viewGroup)
            }
        }catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    /**
     * Returns false when there is no container, when it is not an IAdContainer, or when the SDK
     * call throws.
     */
    override fun isDisplaying() : Boolean {
        try{
            var cc = getContainer()
            if (cc is IAdContainer) {
                return cc.isDisplaying
            }
        }catch (e: Exception) {
            LogUtil.e(e)
        }

        return false
    }

    override fun isBeforeDisplaying(): Boolean {
        try{
            var cc = getContainer()
            if (cc is IAdContainer) {
                return cc.isBeforeDisplaying
            }
        }catch (e: Exception) {
            LogUtil.e(e)
        }

        return false
    }

    /**
     * The result reports whether the factory produced a container; banner and list-item containers
     * use this same float factory, and full-screen uses the splash one.
     */
    override fun createVideoFloatAdContainer(context: Context): Boolean {
        setContainer(DAdContainer.createVideoFloatAdContainer(context))
        DAdContainer.setOnAdDisplayListener(getContainer() , getListener())
        return getContainer() != null
    }

    override fun createBannerAdContainer(context: Context): Boolean {
        setContainer(DAdContainer.createVideoFloatAdContainer(context))
        DAdContainer.setOnAdDisplayListener(getContainer() , getListener())
        return getContainer() != null
    }

    override fun createFullScreenAdContainer(context: Context): Boolean {
        setContainer(DAdContainer.createVideoSplashAdContainer(context))
        DAdContainer.setOnAdDisplayListener(getContainer() , getListener())
        return getContainer() != null
    }

    override fun createVideoAdContainer(context: Context): Boolean {
        setContainer(DAdContainer.createVideoPreAdContainer(context))
        DAdContainer.setOnAdDisplayListener(getContainer() , getListener())
        return getContainer() != null
    }

    override fun createSplashAdContainer(context: Context): Boolean {
        setContainer(DAdContainer.createVideoSplashAdContainer(context))
        DAdContainer.setOnAdDisplayListener(getContainer() , getListener())
        return getContainer() != null
    }

    override fun createPreAdContainer(context: Context): Boolean {
        //set container
        //ad listener
        var container: IAdContainer? = DAdContainer.createVideoPreAdContainer(context);
        setContainer(container)

        // The SDK callbacks become named events on the stored listener. onFinished sends
        // "ADS_ALL_COMPLETE" and then "onFinished". Each ending callback (finished, skipped,
        // closed, terminated, failed) closes the container, while onDisplaying and onTriggered
        // only report. onFailed drops the throwable.
        container?.setOnAdDisplayListener(object : com.dangbei.euthenia.manager.OnAdDisplayListener{
            override fun onFinished() {
                getListener().doSomething("ADS_ALL_COMPLETE")
                getListener().doSomething("onFinished")
                close()
            }

            override fun onDisplaying() {
                getListener().doSomething("onDisplaying")
            }

            override fun onSkipped() {
                getListener().doSomething("onSkipped")
                close()
            }

            override fun onClosed() {
                getListener().doSomething("onClosed")
                close()
            }

            override fun onTriggered() {
                getListener().doSomething("onTriggered")
            }

            override fun onTerminated() {
                getListener().doSomething("onTerminated")
                close()
            }

            override fun onFailed(throwable: Throwable?) {
                getListener().doSomething("onFailed")
                close()
            }
        })

        handler.postDelayed({
        }, 5000)

        return container != null
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that builds this object, so that
     * thread needs one.
     */
    private val handler = Handler()

    override fun createPauseAdContainer(context: Context): Boolean {
        setContainer(DAdContainer.createVideoPauseAdContainer(context))
        DAdContainer.setOnAdDisplayListener(getContainer() , getListener())
        return getContainer() != null
    }

    override fun createListItemAdContainer(context: Context): Boolean {
        setContainer(DAdContainer.createVideoFloatAdContainer(context))
        DAdContainer.setOnAdDisplayListener(getContainer() , getListener())
        return getContainer() != null
    }

    /**
     * Forwards "onResume" through the base class's doSomething only when a container exists;
     * onDestroy does the same with "onDestroy".
     */
    override fun onResume() {
        var c : Any? = getContainer();

        if(c != null) {
            doSomething(c, "onResume")
        }
    }

    override fun onPause() {
    }

    override fun onDestroy() {
        var c : Any? = getContainer();

        if(c != null) {
            doSomething(c, "onDestroy")
        }
    }
}
