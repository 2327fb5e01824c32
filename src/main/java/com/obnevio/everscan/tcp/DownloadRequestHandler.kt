/*
 * Single callback for resubmitting a download request; the request passed in may be null.
 */
package com.obnevio.everscan.tcp

/*
 * 资源下载超时时，由ResourceDownloadTimer回调的接口
 */
internal interface DownloadRequestHandler {
    fun submitDownloadRequest(request: EverScanResourceDownloadRequest?)
}
