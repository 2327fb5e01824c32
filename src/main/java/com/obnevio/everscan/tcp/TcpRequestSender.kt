/*
 * Pairs a send attempt for an EverScanRequest, which returns a Boolean, with submission of a
 * nullable download request.
 */
package com.obnevio.everscan.tcp

internal interface TcpRequestSender {
    fun trySendRequest(request: EverScanRequest): Boolean
    fun submitDownloadRequest(request: EverScanResourceDownloadRequest?)
}
