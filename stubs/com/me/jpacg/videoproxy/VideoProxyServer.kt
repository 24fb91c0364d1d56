/*
 * Stand-in for the com.me.jpacg local video proxy (a library that can't be had here), written from
 * its callers. It binds a server socket on 127.0.0.1 (port 0 = an ephemeral port) and serves
 * GET /hello/index.m3u8 from the upstream play URL. A playlist that it relays has every URI line
 * rewritten to /hello/seg?u=<absolute upstream URL>, so the segments (and variant playlists) are
 * relayed through it as well; anything else is relayed byte for byte.
 */
package com.me.jpacg.videoproxy

import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

class VideoProxyServer(private val port: Int, private val listener: PlayProxyManager.ProxyListener) {

    private var playUrl: String? = null

    @Volatile
    private var server: ServerSocket? = null

    fun setPlayUrl(url: String) {
        playUrl = url
    }

    /** Starts serving on the executor; null when there is no play URL to serve. */
    fun start(executor: ExecutorService): Future<*>? {
        val upstream = playUrl ?: return null
        return executor.submit { serve(upstream) }
    }

    /** Closes the socket; safe on a proxy that never started. */
    fun stop() {
        try {
            server?.close()
        } catch (ignored: IOException) {
        }
    }

    private fun serve(upstream: String) {
        val socket = try {
            ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))
        } catch (e: IOException) {
            listener.onProxyError(1001, e.message ?: "")
            return
        }
        server = socket
        socket.soTimeout = 500
        listener.onProxyServerCreated(socket)
        try {
            // A cancelled future interrupts this thread; the timeout lets the loop notice it.
            while (!Thread.currentThread().isInterrupted && !socket.isClosed) {
                val client = try {
                    socket.accept()
                } catch (e: SocketTimeoutException) {
                    continue
                }
                Thread { handle(client, upstream) }.start()
            }
        } catch (ignored: IOException) {
            // closed by stop()
        } finally {
            stop()
        }
    }

    /** A connection that the player closes ends here; the proxy goes on with the others. */
    private fun handle(client: Socket, upstream: String): Unit = try {
        client.use {
            val input = it.getInputStream()
            val requestLine = readLine(input) ?: return
            while (readLine(input)?.isNotEmpty() == true) {
                // headers are not needed
            }
            val path = requestLine.split(" ").getOrElse(1) { "" }
            val out = it.getOutputStream()
            val target = when {
                path == "/hello/index.m3u8" -> upstream
                path.startsWith("/hello/seg?u=") -> URLDecoder.decode(path.substring(13), "UTF-8")
                else -> null
            }
            if (target == null) {
                respond(out, "404 Not Found", "text/plain", "not found".toByteArray())
                return
            }
            try {
                relay(target, out)
            } catch (e: IOException) {
                respond(out, "502 Bad Gateway", "text/plain", (e.message ?: "").toByteArray())
            }
        }
    } catch (closed: IOException) {
    }

    private fun relay(target: String, out: OutputStream) {
        val conn = URL(target).openConnection()
        val body = BufferedInputStream(conn.getInputStream())
        body.use {
            body.mark(8)
            val head = ByteArray(7)
            val n = body.read(head)
            body.reset()
            if (n == 7 && String(head) == "#EXTM3U") {
                val text = body.readBytes().toString(Charsets.UTF_8)
                val rewritten = text.lines().joinToString("\n") { line ->
                    val l = line.trim()
                    if (l.isEmpty() || l.startsWith("#")) line
                    else "/hello/seg?u=" + URLEncoder.encode(URL(URL(target), l).toString(), "UTF-8")
                }
                respond(out, "200 OK", "application/vnd.apple.mpegurl", rewritten.toByteArray())
            } else {
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + (conn.contentType ?: "application/octet-stream")
                        + (if (conn.contentLengthLong >= 0) "\r\nContent-Length: " + conn.contentLengthLong else "")
                        + "\r\nConnection: close\r\n\r\n").toByteArray())
                body.copyTo(out)
                out.flush()
            }
        }
    }

    private fun respond(out: OutputStream, status: String, type: String, data: ByteArray) {
        out.write(("HTTP/1.1 $status\r\nContent-Type: $type\r\nContent-Length: ${data.size}\r\nConnection: close\r\n\r\n").toByteArray())
        out.write(data)
        out.flush()
    }

    private fun readLine(input: InputStream): String? {
        val sb = StringBuilder()
        while (true) {
            val c = input.read()
            if (c < 0) return if (sb.isEmpty()) null else sb.toString()
            if (c == '\n'.code) return sb.toString().trimEnd('\r')
            sb.append(c.toChar())
        }
    }
}
