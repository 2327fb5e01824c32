/*
 * Binds an integer local type, widened to Long, to parameter 1 and a row id to parameter 2 of a
 * compiled statement, runs it, and returns the number of rows it changed.
 */
package com.obnevio.library.database

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement

internal class LocalTypeUpdater(private val db: SQLiteDatabase, private val localType: Int, private val id: String) :
        (SQLiteStatement) -> Int {

    override fun invoke(statement: SQLiteStatement): Int {
        statement.bindLong(1, localType.toLong())
        statement.bindString(2, id)
        return statement.executeUpdateDelete()
    }
}
