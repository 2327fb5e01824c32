package com.evernote.android.multishotcamera.analyze

import com.evernote.android.pagecam.PageCamQuad
import com.evernote.android.pagecam.PageCamState

/**
 * Watches the preview for glare (a share of blown-out pixels in the frame) and for a page in sight, and tells the
 * callback when either changes, so the screen can show its hint. A change the callback could not show (it returns
 * false) is reported again with the next frame.
 */
class GlareDetectionConsumer(private val mCallback: StateChangeCallback) : PageCamFrameCallback.QuadConsumer() {

    interface StateChangeCallback {
        /** @return false if the change could not be shown */
        fun flareStateChanged(flareVisible: Boolean): Boolean

        /** @return false if the change could not be shown */
        fun quadConfidenceChanged(quadVisible: Boolean): Boolean
    }

    private var mFlareVisible = false
    private var mQuadVisible = false

    override fun onNewImage(imageData: ByteArray?, width: Int, height: Int) {
        if (imageData == null || width <= 0 || height <= 0 || isCancelled()) {
            return
        }
        val flare = hasGlare(imageData, width, height)
        if (flare != mFlareVisible && mCallback.flareStateChanged(flare)) {
            mFlareVisible = flare
        }
    }

    override fun onNewQuad(quad: PageCamQuad, frameRotation: Int, state: PageCamState) {
        if (isCancelled()) {
            return
        }
        val visible = quad.confidence() >= MIN_CONFIDENCE
        if (visible != mQuadVisible && mCallback.quadConfidenceChanged(visible)) {
            mQuadVisible = visible
        }
    }

    override fun onStop() {
        super.onStop()
        mFlareVisible = false
        mQuadVisible = false
    }

    /** Samples the frame (RGBA, 4 bytes a pixel, or grayscale, 1 byte) for the share of pixels near white. */
    private fun hasGlare(imageData: ByteArray, width: Int, height: Int): Boolean {
        val pixels = width * height
        val bytesPerPixel = when (imageData.size) {
            pixels * 4 -> 4
            pixels -> 1
            else -> return false
        }
        var sampled = 0
        var bright = 0
        var pixel = 0
        while (pixel < pixels) {
            val offset = pixel * bytesPerPixel
            val luma = if (bytesPerPixel == 4) {
                (299 * (imageData[offset].toInt() and 0xFF) + 587 * (imageData[offset + 1].toInt() and 0xFF) +
                        114 * (imageData[offset + 2].toInt() and 0xFF)) / 1000
            } else {
                imageData[offset].toInt() and 0xFF
            }
            if (luma >= GLARE_LUMA) {
                bright++
            }
            sampled++
            pixel += SAMPLE_STEP
        }
        return sampled > 0 && bright * 1000 / sampled >= GLARE_PER_MILLE
    }

    companion object {
        private const val MIN_CONFIDENCE = 70
        /** brightness (0-255) from which a pixel counts as blown out */
        private const val GLARE_LUMA = 250
        /** share of blown-out pixels (per mille) from which the frame has glare */
        private const val GLARE_PER_MILLE = 20
        private const val SAMPLE_STEP = 7
    }
}
