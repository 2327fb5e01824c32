/*
 * Bridges Kotlin and the native everscan library. The companion loads the library and exposes one
 * lazily created instance. Outgoing requests go to external functions, and native code calls the
 * callback methods, which forward to the current listener and drop the call while it is null. Each
 * connection runs on its own thread, and a new thread joins the previous one before it installs
 * its listener and connects.
 */
package com.obnevio.everscan

import android.util.Log
import androidx.annotation.Keep
import kotlin.concurrent.thread

/**
 * Keep stops code shrinking from removing or renaming the class, whose callback methods native
 * code calls back by name.
 */
@Keep
open class EverScanJNIHandler private constructor() {

    private val mTag: String = "EverScanJNIHandler"
    private fun logd(msg: String) {
        Log.d(mTag, msg)
    }

    /**
     * Volatile because it is written on the caller's thread and on the connection thread, and read
     * by the callbacks.
     */
    @Volatile
    private var listener: PenEventListener? = null

    private var mThread: Thread? = null

    /**
     * The listener is cleared while the old connection is torn down and set on the new thread
     * only after the old thread has finished.
     */
    fun connectTcp(server: String, availablePort: Int, userId: Int, i: PenEventListener) {
        this.listener = null
        // Captured before mThread is replaced, so the new thread still joins the old one even when
        // the old thread was not alive.
        val previous = mThread

        // The old thread is stopped through native disconnect and joined on the new thread
        // before the new listener is set.
        if (null != mThread && mThread!!.isAlive) {
            logd("the previous connection thread has not been stopped, stop it first before establishing new connection.")
            disconnect()
            mThread = null
        }

        mThread = thread(start = true) {
            try {
                // On the first call previous is null and no wait happens; if the old thread never
                // ends, this thread blocks here and never connects.
                previous?.join()
            } catch (e: InterruptedException) {
                // An interrupt while waiting, as from disconnectTcp, abandons this attempt without
                // setting the listener.
                return@thread
            }
            listener = i
            logd("connect with server= $server, port = $availablePort")
            connect(server, availablePort, userId)
        }

        logd("connect tcp with thread: ${mThread?.name}")
    }

    fun disconnectTcp() {
        disconnect()

        // The interrupt only cancels a thread still waiting in join; it does not stop a thread
        // already inside native connect.
        mThread?.interrupt()
    }

    open fun sendRequest(cmd: SpCommandType, requestId: Int, data: String) {
        // toByteArray encodes the string as UTF-8, and the enum is sent as its typeId.
        sendRequest(cmd.typeId, requestId, data.toByteArray())
    }

    /**
     * over C implementation
     */
    @Keep
    external fun connect(server: String, port: Int, userId: Int)

    @Keep
    external fun disconnect()

    /**
     * over C implementation
     */
    @Keep
    external fun sendRequest(cmdType: Int, requestId: Int, param: ByteArray)

    @Keep
    external fun sendDownloadResourceRequest(requestId: Int, uuid: String, targetFilePath: String, continuous: Boolean, containerHeight: Int, dpi: Int, layoutType: Int)

    fun sendDownloadResourceRequest(requestId: Int, uuid: String, targetFilePath: String) {
        // A non-continuous download, so the layout arguments are sent as zeros.
        sendDownloadResourceRequest(requestId, uuid, targetFilePath, false, 0, 0, 0)
    }

    fun sendContinuousDownloadResourceRequest(requestId: Int, uuid: String, targetFilePath: String, containerHeight: Int, dpi: Int, layoutType: Int) {
        sendDownloadResourceRequest(requestId, uuid, targetFilePath, true, containerHeight, dpi, layoutType)
    }

    //-------------------------------------------------------------------------------
    //  这部分接口将会被JNI回调，当与Native Source Code进行交互时
    @Keep
    external fun tagFromJNI(): String

    fun responseCallback(token: Int, resultCode: Int, dataLen: Int, dataType: Int, _data: ByteArray) {
        listener?.onImage(token, resultCode, dataLen, dataType, _data)
    }

    /**
     * Event codes that match no NotifyType value are reported as YX_N_UNKNOWN instead of being
     * dropped.
     */
    fun notificationCallback(event: Int, start: Int, pageId: Int, _data: ByteArray) {
        listener?.let { lis ->
            lis.onData(NotifyType.values().firstOrNull { it.value == event } ?: NotifyType.YX_N_UNKNOWN, start, pageId, _data)
        }
    }

    fun requestCallback(code: Int, msg: String?) {
        listener?.onError(code, msg)
    }

    fun connectCallback(code: Int, msg: String?) {
        listener?.onMessage(code, msg)
    }

    fun disconnectCallback() {
        listener?.onDisconnected()
    }

    fun downloadResourceCallback(requestId: Int, uuid: String?, targetFilePath: String) {
        logd("$targetFilePath has been downloaded")
        listener?.onNotify(requestId, uuid, targetFilePath)
    }

    fun downloadResourceProgressCallback(progress: Long, total: Long) {
        listener?.onProgress(progress, total)
    }

    //--------------------------------------------------------------------------------------------------
    // 设置单例的这些实现
    companion object {
        /**
         * libName is a compile-time constant, so it is usable here although it is declared below.
         * A load failure is only logged, and later external calls would then throw
         * UnsatisfiedLinkError.
         */
        init {
            try {
                System.loadLibrary(libName)
            } catch (e: UnsatisfiedLinkError) {
                Log.e("loadLibrary", "error", e)
            } catch (e: Exception) {
                Log.e("loadLibrary", "exception", e)
            }
        }

        /**
         * SYNCHRONIZED ensures that concurrent first accesses create only one instance, and the
         * private constructor makes this the only way to get one.
         */
        val instance: EverScanJNIHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { EverScanJNIHandler() }

        private const val libName: String = "everscan"

    }

}
