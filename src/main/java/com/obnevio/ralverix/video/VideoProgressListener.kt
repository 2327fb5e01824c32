package com.obnevio.ralverix.video

/**
 * Told how far a video export has got, as a fraction from 0 to 1 (the content screens forward it
 * to their save-progress dialog).
 */
interface VideoProgressListener {
    fun onProgressChanged(progress: Float)

    /** The next frame of the export (the content screens draw their next batch of dots). */
    fun next(): Any

    /** How many frames the export has. */
    fun size(): Int
}
