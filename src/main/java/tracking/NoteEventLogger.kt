package tracking

import android.util.Log
import logging3.Timber

/**
 * Writes what happened to a note, with the note's description, to the app log.
 */
object NoteEventLogger {

    private const val TAG = "NoteEvent"

    @JvmStatic
    fun log(event: String, note: String?) {
        Timber.log(Log.INFO, TAG, null, "$event: $note")
    }
}
