/*
 * Captures a WebView's whole content as one bitmap by scrolling it one viewport at a time, copying
 * each view into a tile and stitching the tiles into a grid. startCapture sizes the grid, checks
 * memory and starts a CaptureTask on a new thread. That thread drives the main thread through
 * StateHandler messages and blocks on the shared lock after each one. The main thread wakes it
 * when a scroll ends (from ScrollAnimationListener, or at once for a (0, 0) target) and after
 * storing a tile in the tile field. A result or failure restores the saved scroll position and the
 * scrollbars; cancel restores only the scroll position.
 */
package longshot

import android.animation.ValueAnimator
import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.animation.LinearInterpolator
import android.webkit.WebView
import logging3.Timber as AppLog
import com.clj.fastble.utils.GeneralUtils.stitchBitmaps

class LongScreenshot(params: CaptureParams) {

    companion object {
        const val INITIAL_STATE = 0
        /**
         * Shared by the worker, the handler and ScrollAnimationListener; the worker holds it for
         * its whole run and releases it only inside wait, which lets the main thread enter the
         * blocks that notify it.
         */
        internal val lock = Object()
    }

    private val context: Context
    private val webView: WebView
    private val callback: ScreenshotCallback?
    private val totalHeight: Int  // 与 webView 可视区宽相除得到列数
    private val totalWidth: Int   // 与 webView 可视区高相除得到行数

    private var columnCount: Int = 0
    private var rowCount: Int = 0
    private var remainderX: Int = 0
    private var remainderY: Int = 0
    private var captureTask: CaptureTask? = null
    private var handler: StateHandler
    private var savedScrollX: Int = 0
    private var savedScrollY: Int = 0
    /**
     * Passes one tile from the main thread to the worker: message 500 sets it, and the worker
     * takes it and sets it back to null, so a null after waking means no tile was produced.
     */
    private var tile: Bitmap? = null
    private var scrollAnimator: ValueAnimator? = null

    var capturing: Boolean = false

    var scrollDelay: Long = 0
        private set

    /**
     * totalHeight is filled from params.width and totalWidth from params.height; the handler is
     * bound to the main looper, so every message runs on the UI thread.
     */
    init {
        context = params.context
        webView = params.webView
        callback = params.callback
        totalHeight = params.width
        totalWidth = params.height
        this.handler = StateHandler(context.mainLooper)
    }

    /**
     * Called on each animation frame with a value from 0 to 1; a start of 0, a target of 1000 and
     * a value of 0.25 scroll to 250.
     */
    private fun onScrollAnimationUpdate(x: Int, startX: Int, y: Int, startY: Int, animator: ValueAnimator) {
        val value = animator.animatedValue as Float
        webView.scrollTo((startX + (x - startX) * value).toInt(), (startY + (y - startY) * value).toInt())
    }

    // 滚动到(x, y)
    private fun scrollAndWait(x: Int, y: Int) {
        val oldScrollY = webView.scrollY
        val oldScrollX = webView.scrollX
        // A (0, 0) target needs no animation because message 400 has already scrolled there, so
        // the waiting worker is notified at once; any other target animates for 300 ms and
        // ScrollAnimationListener sends the notify.
        if (y != 0 || x != 0) {
            val valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).apply {
                this.interpolator = LinearInterpolator()
                this.duration = 300
                this.addUpdateListener { animation -> onScrollAnimationUpdate(x, oldScrollX, y, oldScrollY, animation) }
                this.addListener(ScrollAnimationListener())
            }
            scrollAnimator = valueAnimator
            valueAnimator.start()
        } else {
            synchronized(lock) {
                Log.d("tb.b", "主线程滚动截图完毕,环境LongScreenshotRunnable继续工作")
                lock.notify()
            }
        }
    }

    /**
     * Code 400 hides both scrollbars while tiles are taken; every other code shows them again.
     */
    private fun setScrollBarsEnabled(action: Int) {
        if (action != 400) {
            webView.isVerticalScrollBarEnabled = true
            webView.isHorizontalScrollBarEnabled = true
            return
        }
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false
    }

    /**
     * Can stop a capture at any point: it marks the task cancelled, drops queued messages,
     * restores the scroll on the main thread if a capture was running, and wakes the worker.
     */
    fun cancel() {
        val restore = capturing
        capturing = false
        if (captureTask != null) {
            captureTask!!.cancelled = true
        }
        // Queued messages are cleared before the restore is posted, so the restore itself is not
        // removed.
        handler.removeCallbacksAndMessages(null as Any?)
        if (restore) {
            handler.post {
                scrollAnimator?.cancel()
                webView.scrollTo(savedScrollX, savedScrollY)
            }
        }
        // notifyAll wakes a worker blocked in wait; it then finds tile null or the cancelled flag
        // set, and leaves its loops without stitching.
        synchronized(lock) {
            lock.notifyAll()
        }
    }

    /**
     * 开始执行截图
     * 截图在子线程中进行
     */
    fun startCapture(delay: Long) {
        // For example, totalHeight 2500 with a 1000-pixel-wide view gives 3 columns and remainderX
        // 500, while an exact fit of 2000 gives 2 columns and remainderX 0; scrollDelay is the
        // worker's sleep before the first tile.
        this.scrollDelay = delay
        // webView全部宽像素 / webView可视区宽 = 列数
        columnCount = Math.ceil((this.totalHeight * 1.0 / webView.width)).toInt()
        // webView全部宽像素 % 可视区宽 = x多余(剩余)的宽像素
        remainderX = totalHeight % webView.width
        // webView全部高像素 / webView可视区高 = 行数
        rowCount = Math.ceil((this.totalWidth * 1.0 / webView.height)).toInt()
        // webView全部高像素 % 可视区高 = y多余(剩余)的高像素
        remainderY = totalWidth % webView.height

        savedScrollX = webView.scrollX
        savedScrollY = webView.scrollY

        // Queued before the worker starts, so it runs first: it calls onPrepared, hides the
        // scrollbars and scrolls to (0, 0).
        handler.obtainMessage(400).sendToTarget()
        // 估算整张位图所需内存，超过可用内存的 30% 则放弃截图
        val dat = totalHeight.toLong() * totalWidth * 4L * 1
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        val avail = mi.availMem
        // An availMem of zero or less skips the check and lets the capture run.
        if (avail > 0 && dat.toFloat() / avail > 0.3) {
            val m = handler.obtainMessage(200)
            m.arg1 = 0
            m.obj = "found a large bitmap"
            handler.sendMessage(m)
            if (AppLog.isLoggable(Log.ERROR, null)) {
                AppLog.log(Log.ERROR, null, null, "found a large bitmap width:${totalHeight},height:${totalWidth}")
            }
        } else {
            captureTask = CaptureTask()
            Thread(captureTask).start()  // 开子线程干活的
        }
        capturing = true
    }

    /**
     * Holds the constructor input; width becomes totalHeight and height becomes totalWidth, and
     * withCallback returns the same instance so calls can be chained.
     */
    class CaptureParams(
            val context: Context,
            val webView: WebView,
            val height: Int,
            val width: Int) {

        var callback: ScreenshotCallback? = null
            private set

        fun withCallback(callback: ScreenshotCallback?): CaptureParams {
            this.callback = callback
            return this
        }
    }

    /**
     * Runs off the main thread and keeps lock from start to end, releasing it only while waiting.
     */
    inner class CaptureTask : Runnable {
        var cancelled = false
        override fun run() {
            synchronized(lock) {
                try {
                    // An interrupted sleep is ignored and the capture goes on.
                    Thread.sleep(scrollDelay)
                } catch (e: Exception) {
                }

                val arrays = ArrayList<ArrayList<Bitmap>>()

                for (row in 0 until rowCount) {
                    arrays.add(ArrayList())
                    // Tile (row, col) is requested at scroll (col × view width, row × view
                    // height); with a 1000×800 view, tile (2, 1) asks for (1000, 1600).
                    val y = row * webView.height

                    for (col in 0 until columnCount) {
                        val x = col * webView.width
                        val m: Message = handler.obtainMessage(300)
                        m.arg1 = x
                        m.arg2 = y
                        handler.sendMessage(m)
                        // Blocks until the scroll has finished, when scrollAndWait or
                        // ScrollAnimationListener sends the notify.
                        lock.wait()
                        val cached: Bitmap

                        handler.sendEmptyMessage(500)
                        // Blocks until message 500 stores the tile; a wake from cancel leaves tile
                        // null, which ends this row's column loop.
                        lock.wait()
                        cached = tile ?: break
                        tile = null
                        arrays[row].add(cached)
                        // captureTask is the outer field, so this reads the flag that cancel sets
                        // on the running task.
                        if (captureTask?.cancelled == true) {
                            break
                        }
                    }
                    if (captureTask?.cancelled == true) {
                        break
                    }
                }
                // Nothing is posted once cancelled. Message 100 carries the result of stitchBitmaps to
                // onCaptured.
                if (captureTask?.cancelled == false) {
                    // arrays holds one list per row, each in column order.
                    val bitmap = arrays.stitchBitmaps(columnCount, remainderX, rowCount, remainderY, totalHeight, totalWidth)
                    handler.run {
                        this.obtainMessage(100).let {
                            it.obj = bitmap
                            this.sendMessage(it)
                        }
                    }

                }
                // Tiles are recycled in every case, after stitchBitmaps has returned.
                for (bitmaps in arrays) {
                    for (bitmap in bitmaps) {
                        bitmap.recycle()
                    }
                }
            }
        }
    }
    /**
     * Message codes: 100 delivers the result, 200 a failure (arg1 code, obj text), 300 scrolls to
     * (arg1, arg2), 400 prepares by scrolling to the top, and 500 copies the view into a tile.
     */
    inner class StateHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            // Code 100 clears capturing, hands the stitched bitmap to onCaptured, then shows the
            // scrollbars again and returns to the saved scroll.
            if (msg.what == 100) {
                capturing = false
                val bitmap = msg.obj as Bitmap?
                callback?.onCaptured(bitmap)  // 截图结束处
                setScrollBarsEnabled(msg.what)
                webView.scrollTo(savedScrollX, savedScrollY)
                Log.d("tb.b", "------------ finish screenshot ------------")
            } else if (msg.what == 200) {
                capturing = false
                val code = msg.arg1
                val message = msg.obj as String
                callback?.onFailed(code, message)
                setScrollBarsEnabled(msg.what)
                webView.scrollTo(savedScrollX, savedScrollY)
            } else if (msg.what == 300) {
                val x = msg.arg1
                val y = msg.arg2
                scrollAndWait(x, y)

            } else if (msg.what == 400) {
                callback?.onPrepared()
                setScrollBarsEnabled(msg.what)
                webView.scrollTo(0, 0)
            } else if (msg.what == 500) {
                // The worker is inside wait, so this block can take the lock; the drawing cache is
                // turned on only long enough to build tile, and the notify then releases the
                // worker.
                synchronized(lock) {
                    webView.isDrawingCacheEnabled = true
                    tile = Bitmap.createBitmap(webView.drawingCache)
                    webView.isDrawingCacheEnabled = false
                    lock.notify()
                }
            }

        }
    }
}
