/*
 * Answers, when invoked, whether the given guid exists, by passing the current account's writable
 * database and that guid to TrialNotebookCreator.guidExists.
 */
package com.obnevio.ralverix.activity

import android.database.sqlite.SQLiteDatabase
import com.evernote.util.AccountUtils
import com.obnevio.ralverix.notebook.TrialNotebookCreator

internal class GuidExistsChecker(private val guid: String) : () -> Boolean {
    override fun invoke(): Boolean {
        val writableDatabase: SQLiteDatabase =
            AccountUtils.accountManager().account.databaseHelper.writableDatabase
        return TrialNotebookCreator.guidExists(writableDatabase, guid)
    }
}
