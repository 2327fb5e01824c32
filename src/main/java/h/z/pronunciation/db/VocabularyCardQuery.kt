package h.z.pronunciation.db

import android.database.Cursor
import com.evernote.util.AccountUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import logging3.Timber as Logger
import org.json.JSONObject

/**
 * Reads the word ids attached to a note card and delivers them as a one-item Observable list. The
 * lookup opens the account database, reads the first attribute row for the guid, and parses its
 * value column as JSON. A missing row, a wrong type or any failure ends in an empty list instead
 * of an error.
 */
object VocabularyCardQuery {
    /**
     * 根据卡片vocabulary id 获取对应的 单词列表
     *
     * @param guid 笔记id
     *
     * @return 单词列表
     */
    @JvmStatic
    fun getVocabularyCardById(guid: String): Observable<List<String>> {
        // The query runs on whichever thread subscribes, because no scheduler is set here.
        return Observable.create(object : ObservableOnSubscribe<List<String>> {
            override fun subscribe(emitter: ObservableEmitter<List<String>>) {
                val cursor: Cursor?
                try {
                    cursor = AccountUtils.accountManager().account.databaseHelper.readableDatabase
                            .rawQuery("SELECT * FROM note_attribs_map_data WHERE guid = ?", arrayOf(guid))
                } catch (ex: Exception) {
                    // No cursor was opened, so the stream only completes with an empty list.
                    emitter.onNext(ArrayList())
                    emitter.onComplete()
                    return
                }

                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        val valueIndex = cursor.getColumnIndexOrThrow("value")
                        val value = JSONObject(cursor.getString(valueIndex))
                        // Only the integer 1 matches; a string "1" gives the empty list, and a
                        // missing key throws into the catch below, which also gives the empty
                        // list.
                        if (value.get("type") == 1) {
                            // For example, "a,b,c" gives three ids, while an empty string gives
                            // one empty id.
                            val array = value.get("uuid").toString().split(",").toMutableList()
                            if (Logger.isLoggable(3, null)) {
                                Logger.log(3, null, null, "[SCAN_PEN] - " + "getVocabularyCardById ...array size = $array")
                            }
                            emitter.onNext(array)
                            emitter.onComplete()
                            return
                        }
                    }
                    emitter.onNext(ArrayList())
                    emitter.onComplete()
                } catch (ex: Exception) {
                    emitter.onNext(ArrayList())
                    emitter.onComplete()
                } finally {
                    cursor?.close()
                }
            }
        }).onErrorReturnItem(ArrayList())
    }
}
