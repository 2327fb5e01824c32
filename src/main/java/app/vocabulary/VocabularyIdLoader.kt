/*
 * Finds the attribute row for a note guid in the account's main database, not the secondary one.
 * When the row's JSON value has type 1, it emits the comma-separated uuid field as a list of ids.
 * Every other outcome emits an empty list and then completes: no row, another type, bad JSON or a
 * missing column.
 */
package app.vocabulary

import android.database.Cursor
import com.evernote.util.AccountUtils
import logging3.Timber as AppLogger
import org.json.JSONObject
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class VocabularyIdLoader(val guid: String) : ObservableOnSubscribe<List<String>> {
    override fun subscribe(emitter: ObservableEmitter<List<String>>) {
        var cur: Cursor? = null
        try {
            val readableDatabase = AccountUtils.accountManager().account.database.readableDatabase
            cur = readableDatabase.rawQuery("SELECT * FROM note_attribs_map_data WHERE guid = ?", arrayOf(guid))
            // Only the first matching row is read.
            if (cur != null && cur.moveToFirst()) {
                val valueIndex = cur.getColumnIndexOrThrow("value")
                val persistValue = cur.getString(valueIndex)
                val resultJsonObject = JSONObject(persistValue)
                val type = resultJsonObject["type"]
                // type is untyped, so this matches only a JSON integer 1. A value of "1" as a
                // string, or 1.0, does not match.
                if (type == 1){
                    // "a,b,c" gives ["a","b","c"]. Parts are not trimmed, so "a, b" gives "a" and
                    // " b". An empty uuid string gives a single empty id.
                    val vocabularyIdArray = resultJsonObject["uuid"].toString().split(",").toList()
                    if (AppLogger.isLoggable(3, null)) {
                        AppLogger.log(3, null, null, "[SCAN_PEN] - getVocabularyCardById ...array size = $vocabularyIdArray")
                    }
                    emitter.onNext(vocabularyIdArray)
                    emitter.onComplete()
                    return
                }

            }
            emitter.onNext(arrayListOf())
            emitter.onComplete()
        } catch (e: Exception) {
            // Any exception is swallowed without logging and reported as an empty list.
            emitter.onNext(arrayListOf())
            emitter.onComplete()
        } finally {
            cur?.close()
        }
    }
}
