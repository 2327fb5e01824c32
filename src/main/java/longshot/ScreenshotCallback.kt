/*
 * Receives capture events: onPrepared at the start, then either the stitched bitmap or a failure
 * code and text.
 */
package longshot

import android.graphics.Bitmap

interface ScreenshotCallback {
    fun onCaptured(bitmap: Bitmap?)

    fun onPrepared()

    fun onFailed(code: Int, message: String)

}
