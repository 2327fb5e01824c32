/*
 * Watches a directory with FileObserver and reports file events to one listener: a
 * close-after-write is reported as modified at once, while a create is reported as created at once
 * and then as modified one second later unless another create or write event comes first. Other
 * events are ignored.
 */
package app.watch

import android.os.FileObserver
import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit

/**
 * 文件事件监听(close_write/create)
 * 采用延迟的方式通知create事件
 * @param path 根目录
 */
internal class FileWatcher(path: String) : FileObserver(path, ALL_EVENTS) {// ALL_EVENTS

    /**
     * Main-looper handler: the delayed notice runs on the main thread, while onEvent callbacks run
     * on FileObserver's own thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    // 基准根目录
    private val basePath = path
    /**
     * Holds the last event's relative path; the delayed task reads it when it runs, so a newer
     * event's name is the one reported.
     */
    private var fileName: String? = null

    private val notifyTask = Runnable {
        // 通知文件更新变化
        dispatchChanged()
    }

    interface FileListener {
        fun onFileModified(filename: String)
        fun onFileCreated(filename: String)
    }

    // 回调接口
    private var listener: FileListener? = null

    /**
     * Events that arrive after release still run onEvent but reach no listener, and no delayed
     * notice stays queued.
     */
    fun release() {
        listener = null
        handler.removeCallbacksAndMessages(null)
    }

    fun setListener(listener: FileListener?) {
        this.listener = listener
    }

    override fun onEvent(event: Int, path: String?) {
        when (event) {
            // 通知文件更新
            CLOSE_WRITE -> {
                fileName = path
                // 取消已经存在的异步文件创建通知
                handler.removeCallbacks(notifyTask)
                // 通知文件更改
                dispatchChanged()
            }
            // 通知文件创建
            CREATE -> {
                fileName = path
                // 取消之前存在的异步通知
                handler.removeCallbacks(notifyTask)
                // 异步通知文件创建
                handler.postDelayed(notifyTask, TimeUnit.SECONDS.toMillis(1L))
                // 调用发送文件创建信号
                listener?.let {
                    // The path is appended with no separator, so the base path must end with one.
                    it.onFileCreated(basePath + fileName)
                }
            }
        }
    }

    private fun dispatchChanged() {
        // 调用发送文件更新信号
        listener?.let {
            it.onFileModified(basePath + fileName)
        }
    }

    companion object {
        /** The notice queued after a create, run by its poster: reports the file as modified. */
        @JvmStatic
        fun runDeferred(watcher: FileWatcher) = watcher.dispatchChanged()
    }
}
