package com.obnevio.ralverix.video

/**
 * Told how far a video export has got, as a fraction from 0 to 1 (the content screens forward it
 * to their save-progress dialog).
 */
interface VideoProgressListener {
    fun onProgressChanged(progress: Float)
}
