package com.obnevio.ralverix.activity

import android.content.ContentValues
import com.evernote.util.AccountUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Marks the sample notebook just created from the cover screen as active in the pen notebook
 * table, so that the trial notebook check (TrialNotebookCreator: an active notebook with a sample
 * cover) counts it and creates no second one. Emits whether a row was updated.
 */
internal class SampleNotebookUpdate(private val notebookGuid: String?) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val guid = notebookGuid
        if (guid.isNullOrEmpty()) {
            emitter.onNext(false)
            emitter.onComplete()
            return
        }
        val db = AccountUtils.defaultAccount().databaseHelper.writableDatabase
        val values = ContentValues()
        values.put("is_active", true)
        values.put("updateTimestamp", System.currentTimeMillis().toString())
        val rows = db.update("ralverix_notebook", values, "notebookGuid=?", arrayOf(guid))
        emitter.onNext(rows > 0)
        emitter.onComplete()
    }
}
