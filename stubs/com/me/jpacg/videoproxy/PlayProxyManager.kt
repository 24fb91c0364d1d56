/*
 * Stand-in for the com.me.jpacg play-proxy registry (a library that can't be had here), written
 * from its callers: the thread pool that runs every VideoProxyServer, the futures of the proxies
 * started on it, and the listener a proxy reports to.
 */
package com.me.jpacg.videoproxy

import java.net.ServerSocket
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class PlayProxyManager {

    interface ProxyListener {
        /** The server socket is bound; its local port serves /hello/index.m3u8. */
        fun onProxyServerCreated(serverSocket: ServerSocket)

        fun onProxyError(errCode: Int, message: String)
    }

    companion object {
        private val playProxyService: ExecutorService = Executors.newCachedThreadPool()
        private val playProxies: MutableList<Future<*>> = Collections.synchronizedList(ArrayList())

        fun getPlayProxyService(): ExecutorService = playProxyService

        fun getPlayProxies(): MutableList<Future<*>> = playProxies

        /** Cancels every started proxy; a cancelled proxy closes its socket. */
        fun stopPlayProxies() {
            synchronized(playProxies) {
                for (future in playProxies) {
                    future.cancel(true)
                }
                playProxies.clear()
            }
        }
    }
}
