package com.quamevan.player.common.widget

import android.support.v4.app.FragmentManager
import java.lang.ref.SoftReference
import java.util.LinkedList

/**
 * Queue of the main screen's dialogs: one shows at a time, the next when it closes. A tag that is
 * already showing or waiting is not queued again. Used on the main thread.
 */
class MainActDialogQueueUtil {
    private class Entry(val fm: SoftReference<FragmentManager>, val tag: String, val dialog: BaseDialogFragment)

    companion object {
        private val waiting = LinkedList<Entry>()
        private var current: Entry? = null

        fun addDialog(fm: SoftReference<FragmentManager>, tag: String, dialog: BaseDialogFragment) {
            // A dialog whose screen is gone never reports its close; it no longer blocks the queue.
            val cur = current
            if (cur != null && (cur.fm.get()?.isDestroyed != false)) {
                current = null
            }
            if (current?.tag == tag || waiting.any { it.tag == tag }) {
                return
            }
            waiting.add(Entry(fm, tag, dialog))
            showNext()
        }

        private fun showNext() {
            while (current == null && waiting.isNotEmpty()) {
                val entry = waiting.poll()
                val fm = entry.fm.get()
                if (fm == null || fm.isDestroyed) {
                    continue
                }
                current = entry
                entry.dialog.setOnDismissListener {
                    if (current === entry) {
                        current = null
                        showNext()
                    }
                }
                entry.dialog.showAllowingStateLoss(fm, entry.tag)
            }
        }
    }
}
