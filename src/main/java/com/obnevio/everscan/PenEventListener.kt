/*
 * Declares callbacks for disconnects, errors, notifications, transfer progress, messages, sized
 * data and positioned image data.
 */
package com.obnevio.everscan

interface PenEventListener {
    fun onDisconnected()
    fun onError(code: Int, msg: String?)
    fun onNotify(code: Int, key: String?, value: String?)
    fun onProgress(progress: Long, total: Long)
    fun onMessage(code: Int, msg: String?)
    fun onData(type: NotifyType, width: Int, height: Int, data: ByteArray)
    fun onImage(offset: Int, x: Int, y: Int, size: Int, imageData: ByteArray)
}
