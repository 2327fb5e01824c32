/*
 * Receives the pending download request, possibly null, when ResourceDownloadTimer times out.
 */
package com.obnevio.everscan.tcp

interface ResourceRequestSink {
    fun onRequest(request: ResourceDownloadRequest?)
}
