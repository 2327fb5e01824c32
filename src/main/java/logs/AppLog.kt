package logs

import android.util.Log
import logging3.Timber

/**
 * A plain debug line in the app's log.
 */
object AppLog {

    @JvmStatic
    fun print(message: String?) {
        if (Timber.isLoggable(Log.DEBUG, null)) {
            Timber.log(Log.DEBUG, null, null, message)
        }
    }
}
