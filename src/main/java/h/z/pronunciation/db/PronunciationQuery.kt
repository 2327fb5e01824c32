/*
 * Declares a Java-static entry point that takes an optional SQLiteDatabase and an integer type and
 * returns Pronunciation records.
 */
package h.z.pronunciation.db

import android.database.sqlite.SQLiteDatabase
import com.obnevio.everscan.bean.Pronunciation

object PronunciationQuery {
    @JvmStatic
    fun queryPronunciations(database: SQLiteDatabase?, type: Int): ArrayList<Pronunciation> {
        // Not implemented: every call fails.
        throw NullPointerException()
    }
}
