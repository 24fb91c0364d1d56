/*
 * The player's side of the page parser: its version, the choice of quality from a parse result,
 * the text of a parser error code, the head/tail positions from the parse extras, and the
 * conversion of a "concat:URL1|URL2" address into an ffconcat file the player reads.
 */
package com.quamevan.player.common.plugins

import com.quamevan.player.common.R
import com.quamevan.player.common.UtilBase
import java.io.File

class PluginMidWareManager {
    companion object {
        /** Version of the page format that VideoUtil.parserWebPageDefault reads. */
        fun getPluginVersionCode(): Int = 1

        /** The first quality (pages list the best first) that has a URL: (label, URL). */
        fun filterQuality(info: NewVideoInfo): Pair<String, String>? {
            for ((label, url) in info.qualities) {
                if (url.isNotEmpty()) return Pair(label, url)
            }
            return null
        }

        fun getErrStr(code: Int): String = UtilBase.getAppContext().getString(
            when (code) {
                NewVideoInfo.CODE_OK -> R.string.parser_err_no_stream
                NewVideoInfo.CODE_NET_ERROR -> R.string.parser_err_net
                NewVideoInfo.CODE_NO_VIDEO -> R.string.parser_err_no_video
                else -> R.string.parser_err_unknown
            })

        fun pickUpHeadExtra(extra: HashMap<*, *>): Long? = extra["head"] as? Long

        fun pickUpTailExtra(extra: HashMap<*, *>): Long? = extra["tail"] as? Long

        /**
         * A "concat:URL1|URL2" address is written to concatFilePath as an ffconcat list and that
         * path is returned; any other address is returned as it is.
         */
        fun pullAwayConcat(url: String, concatFilePath: String): String {
            if (!url.startsWith("concat:")) return url
            val parts = url.substring(7).split('|').filter { it.isNotEmpty() }
            File(concatFilePath).writeText(
                "ffconcat version 1.0\n" + parts.joinToString("") { "file '$it'\n" })
            return concatFilePath
        }
    }
}
