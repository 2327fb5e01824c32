package logging

import android.util.Log
import logging3.Timber

/**
 * Copies a line that the caller has already written to logcat into the app's own log (the planted
 * trees, among them the log file). [MIRROR] keeps the caller's tag handling of the trees;
 * [FILE_SINK] writes the line as it stands, with no tag added, since it already carries its time and tag.
 */
object MirrorLogger {

    const val MIRROR = 0

    const val FILE_SINK = 1

    @JvmStatic
    fun log(target: Int, message: String) {
        if (!Timber.isLoggable(Log.ERROR, null)) return
        when (target) {
            FILE_SINK -> Timber.logWithoutTag(Log.ERROR, null, null, message)
            else -> Timber.log(Log.ERROR, null, null, message)
        }
    }
}
