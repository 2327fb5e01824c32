/*
 * Stores and reads FestivalProto rows in festival_table of the current account's database. The
 * readable and writable handles are opened lazily on first use. Each method catches its own
 * failures, logs them at level 3 when the logger allows, and returns a fallback: -1 for insert and
 * update, an empty list for queryAll and false for hasFestival.
 */
package com.obnevio.task.calendar.helper

import com.evernote.client.Account2
import com.evernote.util.AccountUtils
import com.obnevio.task.task.model.FestivalProto
import logging3.Timber as AppLogger

class FestivalDbHelper {

    /**
     * The account is looked up on the first database access, and the helper then keeps that
     * account for its whole lifetime.
     */
    private val accountLazy = lazy { AccountUtils.accountManager().getAccount() }

    private val readableDb by lazy {
        account.getDatabase().readableDatabase
    }

    private val writableDb by lazy {
        account.getDatabase().writableDatabase
    }

    private val tableName = lazy { "festival_table" }

    private val account: Account2 by accountLazy

    fun insertFestival(proto: FestivalProto): Long {
        return runCatching { writableDb.insert(tableName.value, null, proto.toContentValues()) }
                .onFailure { e ->
                    if (AppLogger.isLoggable(3, null)) {
                        AppLogger.log(3, null, null, "FestivalDbHelper insert error ${e.message}")
                    }
                }
                .getOrDefault(-1)
    }

    /**
     * Rows are matched by festival_date, so every row with that date is overwritten. The result is
     * the number of rows changed, or 0 when none match.
     */
    fun updateFestival(proto: FestivalProto): Int {
        return runCatching {
            val whereClause = "festival_date = ? "
            val whereArgs = arrayOf(proto.festivalDate.toString())
            writableDb.update(tableName.value, proto.toContentValues(), whereClause, whereArgs)
        }.onFailure { e ->
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "FestivalDbHelper update error ${e.message}")
            }
        }.getOrDefault(-1)
    }

    /**
     * Rows that fromCursor returns as null are skipped. A failure partway through discards the
     * rows already read and returns an empty list.
     */
    fun queryAll(): List<FestivalProto> {
        return runCatching {
            val sql = "SELECT * FROM ${tableName.value} "
            val festovals = mutableListOf<FestivalProto>()
            readableDb.rawQuery(sql, null)?.use {
                while (it.moveToNext()) {
                    val festoval = FestivalProto.fromCursor(it)
                    festoval?.let { f -> festovals += f }
                }
            }
            festovals
        }.onFailure { e ->
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "FestivalDbHelper queryAll error ${e.message}")
            }
        }.getOrDefault(emptyList())
    }

    /**
     * Writes made between begin and end are committed only if setTransactionSuccessful ran first,
     * and failures of these three calls are silently dropped.
     */
    fun beginTransaction() {
        runCatching { writableDb.beginTransaction() }
    }

    fun setTransactionSuccessful() {
        runCatching { writableDb.setTransactionSuccessful() }
    }

    fun endTransaction() {
        runCatching { writableDb.endTransaction() }
    }

    /**
     * year is an Int, so only a number goes into the SQL. The result is true when at least one row
     * has that year.
     */
    fun hasFestival(year: Int): Boolean {
        return runCatching {
            val sql = "SELECT COUNT(*) FROM festival_table WHERE year = $year"
            readableDb.rawQuery(sql, null)?.use {
                it.moveToFirst() && it.getInt(0) > 0
            } ?: false
        }.onFailure { e ->
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "FestivalDbHelper hasFestival error ${e.message}")
            }
        }.getOrDefault(false)
    }

}
