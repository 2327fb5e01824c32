/*
 * Binds a local type and guid to a compiled two-placeholder update, executes it, and returns the
 * number of rows changed.
 */
package com.obnevio.library.database

import android.database.sqlite.SQLiteStatement

internal class UpdateLocalTypeBinder(
    private val localType: Int,
    private val id: String
) : (SQLiteStatement) -> Int {
    override fun invoke(statement: SQLiteStatement): Int {
        with(statement) {
            bindLong(1, localType.toLong())
            bindString(2, id)
            return executeUpdateDelete()
        }
    }
}
