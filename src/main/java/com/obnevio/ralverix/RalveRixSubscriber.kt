/*
 * Bridges two pieces of work into RxJava, chosen by type. For type 0 it hands the cover bean and
 * the emitter to CoverManager.loadCovers, which decides what to emit and when to complete. For
 * other types it updates one Material in the current account's database inside a transaction. It
 * then emits the affected row count, or -1 if anything throws, and completes in both cases, so
 * onError is never called on that path.
 */
package com.obnevio.ralverix

import com.evernote.util.AccountUtils
import com.obnevio.ralverix.bean.RalveRixAllCoverBean
import com.obnevio.library.bean.Material
import com.obnevio.library.database.updateMaterial
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import logging3.Timber as b_2

/**
 * type 0 expects obj to be an RalveRixAllCoverBean, and any other type expects a Material. The
 * casts sit outside the try.
 */
class RalveRixSubscriber(val obj: Any, val type: Int) : ObservableOnSubscribe<Any?> {

    override fun subscribe(emitter: ObservableEmitter<Any?>) {
        when (type) {
            0 -> {
                // The emitter is cast to ObservableEmitter<Int>, and any emission or completion is
                // left to loadCovers.
                CoverManager.loadCovers(obj as RalveRixAllCoverBean, emitter as ObservableEmitter<Int>)
            }
            else -> {
                val material = obj as Material
                try {
                    val mAccountInfo = AccountUtils.accountManager().account
                    val db =
                        mAccountInfo.databaseHelper.writableDatabase
                    // setTransactionSuccessful runs only if updateMaterial returns normally. If it
                    // throws, endTransaction in the finally block rolls back and the exception
                    // reaches the catch below.
                    db.beginTransaction()
                    val rows = try {
                        updateMaterial(db, material).also { db.setTransactionSuccessful() }
                    } finally {
                        db.endTransaction()
                    }
                    if (b_2.isLoggable(4, null)) {
                        b_2.log(4, null, null, "updateMaterial rowsAffected = $rows")
                    }
                    // The row count from updateMaterial is emitted, for example 1 when one
                    // material row changed.
                    emitter.onNext(rows)
                    emitter.onComplete()
                } catch (e: Exception) {
                    if (b_2.isLoggable(4, null)) {
                        b_2.log(4, null, null, "updateMaterial catch ex = $e")
                    }
                    // -1 marks a failure, including a missing account or database, so subscribers
                    // must check the value instead of relying on onError.
                    emitter.onNext(-1)
                    emitter.onComplete()
                }
            }
        }
    }
}
