package com.evernote.database.dao

import android.database.sqlite.SQLiteDatabase

/**
 * The account's sync position kept in the usn_state table, as far as the business backfill is
 * concerned.
 */
interface UsnStateStore {
    val isBackfillingBusiness: Boolean

    var initialUpdateCount: Int

    val isBusinessUpToDate: Boolean

    fun setBackfilling(backFilling: Boolean)

    fun resetBusinessState(db: SQLiteDatabase)
}
