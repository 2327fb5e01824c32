/*
 * Reads and writes business sync state in the usn_state table for one account. Reads go through
 * ProviderQueries and take the first row's column. Writes build ContentValues in a lambda and
 * update usn_state with no where clause, so every row changes. The setters get the account's
 * writable database, while resetBusinessState writes into a database the caller passes in.
 */
package com.evernote.database.dao

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.evernote.client.Account2
import com.evernote.provider.ProviderQueries
import query.Converter
import java.io.IOException

class UsnStateDao(private val account: Account2) : UsnStateStore {

    override val isBackfillingBusiness: Boolean
        get() = ProviderQueries.forTable("usn_state")
            .columns("is_backfilling_business")
            .execute(account)
            .first(Converter.BOOLEAN)
            .get() as Boolean

    override var initialUpdateCount: Int
        get() = ProviderQueries.forTable("usn_state")
            .columns("initial_update_count")
            .execute(account)
            .first(Converter.INTEGER)
            .get() as Int
        set(updateCount) = account.updateUsnState {
            put(
                "initial_update_count",
                updateCount
            )
        }

    /**
     * Runs two separate queries; for example, after resetBusinessState sets the flag to true and
     * the count to 0, this is true.
     */
    override val isBusinessUpToDate: Boolean
        get() = isBackfillingBusiness && initialUpdateCount == 0

    override fun setBackfilling(backFilling: Boolean) =
        account.updateUsnState {
            put(
                "is_backfilling_business",
                backFilling
            )
        }

    /**
     * Three separate updates, each over every row, leave business_usn at 0, the count at 0 and
     * backfilling set to true.
     */
    override fun resetBusinessState(db: SQLiteDatabase) {
        db.updateUsnState {
            put(
                "business_usn",
                0
            )
        }
        db.updateUsnState {
            put(
                "initial_update_count",
                0
            )
        }
        db.updateUsnState {
            put(
                "is_backfilling_business",
                true
            )
        }
    }
}

inline fun SQLiteDatabase.updateUsnState(body: ContentValues.() -> Unit) {
    update(
        "usn_state",
        ContentValues().apply(body),
        null,
        null
    )
}

/**
 * Fetches the writable database from the account's helper on every call.
 */
@Throws(IOException::class)
inline fun Account2.updateUsnState(body: ContentValues.() -> Unit) {
    val db = databaseHelper.writableDatabase
    db.update(
        "usn_state",
        ContentValues().apply(body),
        null,
        null
    )
}
