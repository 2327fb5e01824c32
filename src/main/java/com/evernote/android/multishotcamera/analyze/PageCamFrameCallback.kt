/*
 * Feeds camera preview frames into document-edge detection and passes each result to a set of
 * QuadConsumers. enable does several things: it creates a one-thread executor, registers this
 * object as a frame callback on the camera holder, turns sensors on and starts the consumers.
 * disable undoes all of these. Each frame goes from onFrame to the executor. There
 * onFrameBackground converts it with getImageData, runs a PageCam session in AUTO mode and hands
 * the quad and state to every consumer. The executor field doubles as the enabled flag, and the
 * synchronized methods share one lock, so no frame is submitted while enable or disable runs.
 */
package com.evernote.android.multishotcamera.analyze

import android.content.Context
import com.evernote.BCTransformExtension
import com.evernote.android.camera.CameraHolder as PostRunnable
import com.evernote.android.camera.util.TimeTracker
import com.evernote.android.multishotcamera.magic.MagicIntent
import com.evernote.android.multishotcamera.util.MultiShotYuvConverter
import com.evernote.android.multishotcamera.util.PerformanceTracker
import com.evernote.android.pagecam.FlipMode
import com.evernote.android.pagecam.PageCam
import com.evernote.android.pagecam.PageCamAvailability
import com.evernote.android.pagecam.PageCamMode
import com.evernote.android.pagecam.PageCamQuad
import com.evernote.android.pagecam.PageCamResult
import com.evernote.android.pagecam.PageCamSession
import com.evernote.android.pagecam.PageCamState
import logging2.Logger2
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

open class PageCamFrameCallback(context: Context, intent: MagicIntent, vararg quadConsumers: QuadConsumer) :
    PostRunnable.FrameCallback {
    private val mContext: Context
    private val mCameraHolder: PostRunnable
    /**
     * Counts down the frames after enable during which a repeated confidence is treated as a
     * leftover quad. enable sets it to 3, and the first frame whose confidence differs forces it
     * to 0.
     */
    private var mFirstRunCounter: Int
    private val mForceCpu: Boolean
    /**
     * Sets how often timing and session logs print: every frame when the intent asks for raw quad
     * logs, otherwise every PRINT_LOG_THRESHOLD frames.
     */
    private val mPrintLogThreshold: Int
    /**
     * Together with mQuietAccess, this makes the first frame after enable call
     * setQuietAccess(false) and the second call setQuietAccess(true). Later frames leave it alone
     * until the next enable resets mQuietAccess.
     */
    private var mChangedQuietAccess = false
    private var mQuietAccess: Boolean = false
    private var mRenderScriptEnabled: Boolean
    private val mTimeTrackerOnFrame: TimeTracker
    private val mTimeTrackerYuvConversion: TimeTracker
    /**
     * Non-null exactly while enabled; isEnabled and isCancelled read it.
     */
    private var mThreadPool: ExecutorService? = null
    /**
     * Whether the current frame is one that logs; consumers read it through printLog.
     */
    private var mPrintLog: Boolean = false
    private var mPrintLogCounter: Int
    private val mQuadConsumers: Array<out QuadConsumer>
    private val mYuvConverter: MultiShotYuvConverter
    /**
     * Confidence of the last quad passed on outside the fresh-start window, or -1 before any. It
     * is compared with new quads to spot a stale result.
     */
    private var mLastConfidence: Int

    init {
        mContext = context.applicationContext
        mCameraHolder = PostRunnable.getInstance()
        mForceCpu = intent.isUseCpuAutoCapture
        mPrintLogThreshold = if (intent.isLogRawQuad) 1 else PRINT_LOG_THRESHOLD
        mYuvConverter = MultiShotYuvConverter(mContext)
        mTimeTrackerYuvConversion = PerformanceTracker.get(4)
        mTimeTrackerOnFrame = PerformanceTracker.get(5)
        mTimeTrackerYuvConversion.setSkipCount(10)
        mTimeTrackerOnFrame.setSkipCount(10)
        mQuadConsumers = quadConsumers
        mLastConfidence = -1
        mRenderScriptEnabled = true
        mQuietAccess = false
        mPrintLog = false
        mPrintLogCounter = 0
        mFirstRunCounter = 0
    }

    /**
     * Turning off never waits for a frame that is still being processed.
     */
    open fun setEnabled(enabled: Boolean) {
        if (enabled) {
            enable()
        } else {
            disable(false)
        }
    }

    @Synchronized
    open fun isEnabled(): Boolean {
        return mThreadPool != null
    }

    @Synchronized
    private fun enable() {
        // Returns early when already enabled, so repeated calls don't register the callback twice
        // or start the consumers twice.
        if (isEnabled() || !PageCamAvailability.isAvailable()) {
            return
        }

        mQuietAccess = false
        mFirstRunCounter = 3
        // One worker and a queue of one means at most one frame is processed and one waits.
        // DiscardPolicy silently drops frames that arrive while both slots are taken, so slow
        // processing skips frames instead of building a backlog.
        mThreadPool = ThreadPoolExecutor(
            1, 1, 0L, TimeUnit.SECONDS, ArrayBlockingQueue<Runnable>(1),
            ThreadPoolExecutor.DiscardPolicy()
        )
        mCameraHolder.addFrameCallback(this)
        setSensorsEnabled(true)

        for (quadConsumer in mQuadConsumers) {
            quadConsumer.onStart()
        }
        Logger2.logInfo("enabled")
    }

    @Synchronized
    private fun disable(waitForExecution: Boolean) {
        if (!isEnabled()) {
            return
        }

        // Unregistering first stops new onFrame calls. Clearing mThreadPool then makes isCancelled
        // true for a frame still running, so that frame skips its consumers.
        mCameraHolder.removeFrameCallback(this)
        setSensorsEnabled(false)

        val threadPool = mThreadPool
        mThreadPool = null

        // -1 marks that no wait was measured, which selects the shorter log message.
        var waitedMilliSeconds = -1f
        if (threadPool != null) {
            threadPool.shutdown()

            if (waitForExecution) {
                try {
                    val start = System.nanoTime()
                    // shutdown still lets an already queued frame run, and this blocks up to 3
                    // seconds for it. For example, a 12 ms wait is logged as "waited 12.0ms".
                    threadPool.awaitTermination(3, TimeUnit.SECONDS)
                    waitedMilliSeconds = (System.nanoTime() - start) / 1e6f
                } catch (e: InterruptedException) {
                    // On interruption the wait is abandoned, and the plain "disabled" message is
                    // logged.
                    Logger2.logError(e)
                }
            }
        }

        for (quadConsumer in mQuadConsumers) {
            quadConsumer.onStop()
        }
        if (waitedMilliSeconds != -1f) {
            Logger2.logInfo("disabled, waited %.1fms", waitedMilliSeconds)
        } else {
            Logger2.logInfo("disabled")
        }
    }

    private fun setSensorsEnabled(enabled: Boolean) {
        BCTransformExtension.setSensorsEnabled(mContext, enabled)
    }

    @Synchronized
    override fun onFrame(yuvFrame: ByteArray, width: Int, height: Int, previewFormat: Int) {
        val threadPool = mThreadPool ?: return
        threadPool.execute { this.onFrameBackground(yuvFrame, width, height, previewFormat) }
    }

    protected open fun onFrameBackground(yuvFrame: ByteArray, width: Int, height: Int, previewFormat: Int) {
        mTimeTrackerOnFrame.start()

        if (!mQuietAccess) {
            BCTransformExtension.setQuietAccess(false)
            mQuietAccess = true
            mChangedQuietAccess = true
        } else if (mChangedQuietAccess) {
            BCTransformExtension.setQuietAccess(true)
            mChangedQuietAccess = false
        }

        val rgbaData = getImageData(yuvFrame, width, height, previewFormat)
        // Blocks the worker thread until processing ends. Any error becomes PageCamResult.EMPTY,
        // so the frame still reaches the consumers.
        val session = PageCam
            .withSession(PageCamMode.AUTO, true) { session: PageCamSession ->
                mPrintLog = ++mPrintLogCounter % mPrintLogThreshold == 0
                if (!mPrintLog) {
                    session.setLoggingEnabled(false)
                }
                if (mForceCpu && mPrintLog) {
                    Logger2.logInfo("Forcing CPU for auto-capture")
                }
                session.processFrame(rgbaData, width, height, FlipMode.NOP, mForceCpu)
            }
            .onErrorReturnItem(PageCamResult.EMPTY)
            .blockingGet() as PageCamResult

        // Drops the result if disable ran or the worker was interrupted during processing.
        if (isCancelled()) {
            return
        }

        var state = session.state()
        var quad = session.quad()

        // After enable, a quad whose confidence equals the last one seen before is replaced. For
        // example, with a last confidence of 80, a first frame at 80 becomes an empty SEARCHING
        // quad and the counter drops to 2. A next frame at 55 ends the window. A last confidence
        // of -1 or 0 never triggers the reset.
        if (mFirstRunCounter > 0) {
            mFirstRunCounter--

            if (quad.confidence() == mLastConfidence && mLastConfidence > 0) {
                Logger2.logDebug("Reset quad after fresh start, counter %d, confidence %d", mFirstRunCounter, quad.confidence())
                quad.release()
                quad = PageCamQuad.createEmpty()
                state = PageCamState.SEARCHING
            } else {
                mFirstRunCounter = 0
            }
        }

        // The callback is attached only for the duration of each call, so a consumer's isCancelled
        // and printLog refer to this frame. Once the call returns, both report true.
        for (quadConsumer in mQuadConsumers) {
            quadConsumer.setPageCamFrameCallback(this)
            quadConsumer.onNewQuad(quad, session.rotation(), state)
            quadConsumer.setPageCamFrameCallback(null)
        }

        // Only frames outside the fresh-start window update the reference confidence.
        if (mFirstRunCounter == 0) {
            mLastConfidence = quad.confidence()
        }
        // Released once every consumer has run, so a consumer must not keep the quad past
        // onNewQuad.
        quad.release()

        mTimeTrackerOnFrame.stop()
        if (mPrintLog) {
            Logger2.logInfo(
                "Time onFrame %dms count %d",
                mTimeTrackerOnFrame.averageTimeMillis(), mTimeTrackerOnFrame.getCount()
            )
        }
    }

    /**
     * RGBA conversion is used only when RenderScript is enabled here and the converter reports it
     * as supported; otherwise the grayscale path runs. The bytes reach each consumer's onNewImage
     * before PageCam sees them.
     */
    protected open fun getImageData(yuvFrame: ByteArray?, width: Int, height: Int, previewFormat: Int): ByteArray? {
        mTimeTrackerYuvConversion.start()
        var result: ByteArray?
        if (mRenderScriptEnabled && mYuvConverter.isRenderScriptSupported) {
            result = mYuvConverter.convertYuvToRgbaByte(yuvFrame, width, height, previewFormat)
        } else {
            result = mYuvConverter.convertYuvToGrayscaleFast(yuvFrame, width, height)
        }
        mTimeTrackerYuvConversion.stop()
        if (mPrintLog) {
            Logger2.logInfo(
                "Time yuv conversion to %s %dms count %d",
                (if (mYuvConverter.isRenderScriptSupported) "RGBA" else "JPEG"),
                mTimeTrackerYuvConversion.averageTimeMillis(),
                mTimeTrackerYuvConversion.getCount()
            )
        }
        for (quadConsumer in mQuadConsumers.indices) {
            val quadConsumer = mQuadConsumers[quadConsumer]
            quadConsumer.setPageCamFrameCallback(this)
            quadConsumer.onNewImage(result, width, height)
            quadConsumer.setPageCamFrameCallback(null)
        }
        return result
    }

    /**
     * Takes effect from the next frame's getImageData.
     */
    open fun setRenderScriptEnabled(renderScriptEnabled: Boolean) {
        mRenderScriptEnabled = renderScriptEnabled
    }

    /**
     * Also reached by consumers through QuadConsumer.isCancelled while a frame is being
     * dispatched.
     */
    protected open fun isCancelled(): Boolean {
        return !isEnabled() || Thread.currentThread().isInterrupted
    }

    /**
     * Receives per-frame results on the worker thread, while onStart and onStop run on whatever
     * thread calls enable or disable.
     */
    abstract class QuadConsumer {
        private var mStarted: Boolean = false
        private var mPageCamFrameCallback: PageCamFrameCallback? = null

        internal abstract fun onNewQuad(quad: PageCamQuad, frameRotation: Int, state: PageCamState)

        internal open fun onNewImage(imageData: ByteArray?, width: Int, height: Int) {
            // noop
        }

        internal fun setPageCamFrameCallback(pageCamFrameCallback: PageCamFrameCallback?) {
            mPageCamFrameCallback = pageCamFrameCallback
        }

        /**
         * True when no frame is currently being dispatched to this consumer, or when the owning
         * callback is cancelled.
         */
        protected fun isCancelled(): Boolean {
            val callback = mPageCamFrameCallback
            return callback == null || callback.isCancelled()
        }

        /**
         * Overrides must call super, or isStarted stops reflecting the start state.
         */
        internal open fun onStart() {
            mStarted = true
        }

        internal open fun onStop() {
            mStarted = false
        }

        protected fun isStarted(): Boolean {
            return mStarted
        }

        /**
         * Returns true outside a dispatch; during one, it follows the frame's log decision.
         */
        protected open fun printLog(): Boolean {
            val callback = mPageCamFrameCallback
            return callback == null || callback.mPrintLog
        }
    }

    companion object {
        private const val PRINT_LOG_THRESHOLD = 120
    }
}
