package com.evernote.android.multishotcamera.analyze

import android.os.SystemClock
import com.evernote.android.multishotcamera.magic.fragment.AutoCaptureFragment
import com.evernote.android.pagecam.PageCamQuad
import com.evernote.android.pagecam.PageCamState
import logging2.Logger2
import java.lang.ref.WeakReference

/**
 * Takes a picture by itself once a page has been found with enough confidence in several frames in a row. Each
 * quad is handed to the auto capture fragment to draw (as a copy: the frame callback releases its quad), and the
 * capture hint is shown while a page is in sight. After a capture it stays off until it is enabled again.
 */
class AutoCaptureConsumer(private val mCallback: Callback) : PageCamFrameCallback.QuadConsumer() {

    interface Callback {
        /** Runs the capture; false when none could be started. */
        fun onAutoCapture(): Boolean

        fun onHintVisibilityChanged(visible: Boolean)
    }

    @Volatile
    private var mEnabled = false
    @Volatile
    private var mFragment: WeakReference<AutoCaptureFragment>? = null
    private var mStableFrames = 0
    private var mHintVisible = false
    private var mLastQuadTime = 0L

    fun isEnabled(): Boolean = mEnabled

    fun setEnabled(enabled: Boolean) {
        mEnabled = enabled
    }

    fun setAutoCaptureFragment(fragment: AutoCaptureFragment?) {
        mFragment = if (fragment == null) null else WeakReference(fragment)
    }

    override fun onNewQuad(quad: PageCamQuad, frameRotation: Int, state: PageCamState) {
        if (!mEnabled || isCancelled()) {
            return
        }

        val now = SystemClock.elapsedRealtime()
        val animationMillis = if (mLastQuadTime == 0L) 0L else minOf(now - mLastQuadTime, MAX_ANIMATION_MILLIS)
        mLastQuadTime = now

        val found = quad.confidence() >= MIN_CONFIDENCE
        mFragment?.get()?.setQuad(if (found) quad.copy() else null, animationMillis)

        if (found != mHintVisible) {
            mHintVisible = found
            mCallback.onHintVisibilityChanged(found)
        }

        mStableFrames = if (found) mStableFrames + 1 else 0
        if (printLog()) {
            Logger2.logDebug("auto capture, state %s, confidence %d, stable frames %d", state, quad.confidence(), mStableFrames)
        }
        if (mStableFrames >= STABLE_FRAMES_TO_CAPTURE) {
            mStableFrames = 0
            if (mCallback.onAutoCapture()) {
                // the capture switches the camera state; it is enabled again for the next preview
                mEnabled = false
            }
        }
    }

    override fun onStart() {
        super.onStart()
        mStableFrames = 0
        mLastQuadTime = 0L
    }

    override fun onStop() {
        super.onStop()
        mStableFrames = 0
        mLastQuadTime = 0L
        if (mHintVisible) {
            mHintVisible = false
            mCallback.onHintVisibilityChanged(false)
        }
    }

    companion object {
        /** the engine's confidence (0-100) from which a quad counts as a page */
        private const val MIN_CONFIDENCE = 70
        /** frames in a row with a page before the picture is taken */
        private const val STABLE_FRAMES_TO_CAPTURE = 8
        /** the longest time a drawn quad takes to move to the next one */
        private const val MAX_ANIMATION_MILLIS = 300L
    }
}
