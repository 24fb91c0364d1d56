/*
 * The main screen's notice: asks the notice host for the current notice and, when there is one,
 * queues it as a dialog behind the other main-screen dialogs. The answer is JSON
 * {"title": ..., "content": ...}; no answer or an empty content means no notice.
 */
package com.quamevan.tv.util

import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jepack.fc.util.KeyCodeUtil
import com.quamevan.player.common.LogUtil
import com.quamevan.player.common.widget.BaseDialogFragment
import com.quamevan.player.common.widget.MainActDialogQueueUtil
import com.quamevan.tv.R
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.lang.ref.SoftReference
import java.net.HttpURLConnection
import java.net.URL

class NoticeTvHelper {
    companion object {
        const val NOTICE_URL = "http://api.videoapp.example/notice/tv.json"

        fun checkNotice(context: Context, fm: SoftReference<FragmentManager>, tag: String) {
            val defaultTitle = context.getString(R.string.home_notice_title)
            Maybe.fromCallable<JSONObject> { fetch() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ notice ->
                    val content = notice.optString("content")
                    if (content.isNotEmpty()) {
                        MainActDialogQueueUtil.addDialog(fm, tag,
                            NoticeDialog.newInstance(notice.optString("title").ifEmpty { defaultTitle }, content))
                    }
                }, { LogUtil.e(it) })
        }

        /** The notice the host answers with, or null when it has none (any status but 200). */
        private fun fetch(): JSONObject? {
            val conn = URL(NOTICE_URL).openConnection() as HttpURLConnection
            try {
                conn.connectTimeout = 10000
                conn.readTimeout = 10000
                if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                    return null
                }
                return JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
            } finally {
                conn.disconnect()
            }
        }
    }

    /** Shows a notice; back or centre closes it. */
    class NoticeDialog : BaseDialogFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val view = inflater.inflate(R.layout.dialog_notice_tv, container, false)
            view.findViewById<TextView>(R.id.notice_title)!!.text = arguments?.getString("title")
            view.findViewById<TextView>(R.id.notice_content)!!.text = arguments?.getString("content")
            dialog?.setOnKeyListener { _, _, event ->
                if (KeyCodeUtil.isCenterKeyDown(event)) {
                    dismiss()
                    true
                } else false
            }
            return view
        }

        companion object {
            fun newInstance(title: String, content: String) = NoticeDialog().apply {
                arguments = Bundle().apply {
                    putString("title", title)
                    putString("content", content)
                }
            }
        }
    }
}
