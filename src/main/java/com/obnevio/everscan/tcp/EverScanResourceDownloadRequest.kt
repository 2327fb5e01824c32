/*
 * Download request data; the data class bases equals and hashCode on all seven properties, while
 * toString shows only uuid, serial and targetFilePath.
 */
package com.obnevio.everscan.tcp

/**
 * 封装"资源下载" 请求信息
 *
 */
data class EverScanResourceDownloadRequest(
    val serial: Int,
    val uuid: String,
    val targetFilePath: String,
    val isForceDownload: Boolean,
    val timeoutSeconds: Int,
    val chunkSize: Int,
    val priority: Int
) : TransferRequest {
    override fun toString(): String {
        return "{EverScanResourceDownloadRequest ::: uuid=" + uuid + ", serial=" + serial +
                ", targetFilePath=" + targetFilePath + '}'
    }
}
