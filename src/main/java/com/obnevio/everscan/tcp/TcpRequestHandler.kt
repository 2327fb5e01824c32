/*
 * Declares an internal contract for taking resource download requests and classifying heartbeat
 * scan requests.
 */
package com.obnevio.everscan.tcp

internal interface TcpRequestHandler {
    fun onRequest(request: ResourceDownloadRequest)
    fun isHeartBeat(request: ScanRequest): Boolean
}
