/*
 * Searches active library_data rows whose name contains the keyword and emits one MaterialInfoBean
 * per non-empty guid, each with 0.0f as its float value and the TITLE match type. Hits are
 * appended to the list passed in, and that same list is emitted in the finally block. The
 * subscriber therefore always gets one onNext and one onComplete, even after an exception.
 */
package com.obnevio.library.database

import android.text.TextUtils
import android.util.Log
import com.evernote.util.AccountUtils
import com.evernote.util.LikeEscaper as SqlUtil
import com.obnevio.library.bean.MatchType
import com.obnevio.library.bean.MaterialInfoBean
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class SearchByKeyword constructor(
    private val keyword: String,
    private val list: ArrayList<MaterialInfoBean>
): ObservableOnSubscribe<List<MaterialInfoBean>> {
        override fun subscribe(emitter: ObservableEmitter<List<MaterialInfoBean>>) {
            val tag = MaterialStore.loggerTag
            try {
                val database = AccountUtils.accountManager().account.databaseHelper.readableDatabase
                val sql = "SELECT guid FROM library_data WHERE active = 1 AND name LIKE ? ESCAPE '\\'"
                // The escaped keyword is wrapped in % on both sides, so a name containing it
                // anywhere counts. The ESCAPE clause makes backslash the escape character for the
                // pattern.
                val cursor = database.rawQuery(sql, arrayOf("%${SqlUtil.escape(keyword)}%"))
                try {
                    cursor.use {
                        val materialId = it.getColumnIndexOrThrow("guid")

                        // Hits collect in this local list and are added to list only after the
                        // whole cursor has been read, so an exception part-way through adds
                        // nothing from this run.
                        val materialList = ArrayList<MaterialInfoBean>()
                        while (it.moveToNext()) {
                            val id = it.getString(materialId)
                            if (!TextUtils.isEmpty(id)) {
                                val material = MaterialInfoBean(
                                    id,
                                    0.0f,
                                    mutableListOf(MatchType.TITLE.value)
                                )
                                materialList.add(material)
                            }
                        }
                        list.addAll(materialList)
                    }
                    if (Log.isLoggable(tag, Log.INFO)) {
                        Log.i(tag, "searchLibraryByKeyword:: materialList.size = ${list.size}")
                    }
                } catch (ex: Exception) {
                    if (Log.isLoggable(tag, Log.INFO)) {
                        Log.i(tag, "searchLibraryByKeyword:: catch exception = $ex")
                    }
                }
            } catch (ex: Exception) {
                if (Log.isLoggable(tag, Log.INFO)) {
                    Log.i(tag, "searchLibraryByKeyword:: catch exception = $ex")
                }
            } finally {
                emitter.onNext(list)
                emitter.onComplete()
            }
        }
}
