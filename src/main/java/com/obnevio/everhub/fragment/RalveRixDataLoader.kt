/*
 * Works both as an Rx source and as an activity result callback, and kind and source mean
 * different things in each role. As a source it reads from the account's databases, emits one
 * value, then completes. As a callback it forwards the ActivityResult to a fragment.
 */
package com.obnevio.everhub.fragment

import android.database.Cursor
import android.database.DatabaseUtils
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.evernote.util.AccountUtils
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptListFragment
import com.obnevio.ralverix.bean.RalveRixNoteBookBean
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import logging3.Timber as Logger
import app.vocabulary.VocabularyDao

/**
 * Kind 0 emits the RalveRix notebook whose guid is [source]; any other kind emits the
 * vocabulary entries whose guids are listed in [source].
 */
class RalveRixDataLoader(private val source:Any,private val kind:Int):ObservableOnSubscribe<Any>,ActivityResultCallback<Any> {

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        when(kind){
            0 -> {
                // When no row matches, the emitted value is still a blank RalveRixNoteBookBean,
                // not null.
                emitter.onNext(
                    AccountUtils.defaultAccount().databaseHelper.readableDatabase.rawQuery("SELECT * from ralverix_notebook WHERE notebookGuid=?", arrayOf(source as String)).let {
                        var book = RalveRixNoteBookBean()
                        if (it.moveToFirst()) {
                            // Each matching row is read in turn, so if a guid appears twice the
                            // last row wins.
                            while (!it.isAfterLast) {
                                // A row that fails to read is only printed, and book keeps the
                                // previous row's value.
                                try {
                                    book = RalveRixNoteBookBean().apply {
                                        notebookGuid = it.getString(it.getColumnIndex("notebookGuid"))
                                        name = it.getString(it.getColumnIndex("name"))
                                        cover = it.getInt(it.getColumnIndex("cover"))
                                        createTimestamp = it.getString(it.getColumnIndex("createTimestamp"))
                                        updateTimestamp = it.getString(it.getColumnIndex("updateTimestamp"))
                                        // is_active is read as text; only the string "1" counts as
                                        // active.
                                        isActive = it.getString(it.getColumnIndex("is_active")) == "1"
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                it.moveToNext()
                            }
                        }
                        it.close()
                        return@let book
                    }
                )
                emitter.onComplete()
            }
            else -> {
                // ids may hold nulls; toString turns a null into the text null, which is then
                // quoted like any other entry.
                val ids = source as List<String?>
                var cursor:Cursor? = null
                try {
                    // For ids a and b the builder yields 'a','b' once the trailing comma is
                    // dropped, so the query ends with WHERE guid IN ('a','b').
                    cursor = AccountUtils.accountManager().currentAccount().secondaryDatabase.readableDatabase.rawQuery(StringBuilder().apply {
                        ids.forEach {
                            append(DatabaseUtils.sqlEscapeString(it.toString())).append(",")
                        }
                        // An empty id list leaves the builder empty, so indexing length - 1 throws
                        // and the catch below emits an empty list.
                        if ("," == this[length - 1].toString()) {
                            deleteCharAt(length - 1)
                        }
                    }.let { "SELECT * from vocabulary_data LEFT JOIN PRONUNCIATION on vocabulary_data.key=PRONUNCIATION.NAME WHERE guid IN (${it})" }.also {
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "[SCAN_PEN] - getAllDataList sql = $it")
                        }
                    }, null)
                    // Because of the LEFT JOIN, vocabulary rows with no pronunciation match are
                    // still returned.
                    val list = VocabularyDao.readVocabularyListWithVariants(cursor).also {
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "[SCAN_PEN] - all-active list.size = ${it.size}")
                        }
                    }
                    emitter.onNext(list)
                    emitter.onComplete()
                } catch (ex:Exception){
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, null, "[SCAN_PEN] - all-active catch ex = $ex")
                    }
                    emitter.onNext(ArrayList<Any>())
                    emitter.onComplete()
                }finally {
                    // Runs on every path and closes the cursor if the query opened one.
                    cursor?.close()
                }
            }
        }
    }

    /**
     * Kind 0 sends the result to the note edit fragment's cover handler; any other kind sends it
     * to the excerpt list.
     */
    override fun onActivityResult(result: Any?) {
        when(kind){
            0 -> {
                (source as EverHubNoteEditFragment).onCoverResult(result as ActivityResult)
            }
            else -> {
                (source as EMExcerptListFragment).handleEditResult(result as ActivityResult)
            }
        }
    }
}
