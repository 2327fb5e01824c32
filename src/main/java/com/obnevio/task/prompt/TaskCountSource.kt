/*
 * Counts the task rows whose guid is not 'default' in the current account's database. It emits
 * that number once and then completes.
 */
package com.obnevio.task.prompt

import android.database.Cursor
import com.evernote.util.AccountUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class TaskCountSource private constructor() : ObservableOnSubscribe<Int> {

    override fun subscribe(emitter: ObservableEmitter<Int>) {
        var countCursor: Cursor? = null
        try {
            val account = AccountUtils.accountManager().account
            val helper = account.databaseHelper
            countCursor = helper.readableDatabase
                    .rawQuery("SELECT COUNT(*) from task WHERE guid <> 'default'", null)

            // A null cursor, or one with no first row, counts as zero tasks.
            if (countCursor != null && countCursor.moveToFirst()) {
                emitter.onNext(countCursor.getInt(0))
            } else {
                emitter.onNext(0)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            emitter.onNext(0)
        } finally {
            // Closing the cursor in finally releases it on the success path and the failure path
            // alike, before completion.
            countCursor?.close()
        }
        emitter.onComplete()
    }

    companion object {
        val instance = TaskCountSource()
    }
}
