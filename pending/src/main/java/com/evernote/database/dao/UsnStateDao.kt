package com.evernote.database.dao

import android.database.sqlite.SQLiteDatabase
import com.evernote.client.Account2
import com.evernote.provider.ProviderQueries
import query.Converter

class UsnStateDao(private val account: Account2) : UsnStateStore {

    override val isBackfillingBusiness: Boolean
        get() = ProviderQueries.forTable("usn_state")
            .select("is_backfilling_business")
            .execute(account)
            .value(Converter.BOOLEAN)
            .get() as Boolean

    override var initialUpdateCount: Int
        get() = ProviderQueries.forTable("usn_state")
            .select("initial_update_count")
            .execute(account)
            .value(Converter.INTEGER)
            .get() as Int
        set(updateCount) = DaoHelper.updateUsnStateForAccount(
            account,
        ) {
            it.put(
                "initial_update_count",
                updateCount
            )
        }

    /**
     * Runs two separate queries. It is true only when backfilling is flagged and the initial count
     * has reached 0.
     */
    override val isBusinessUpToDate: Boolean
        get() = isBackfillingBusiness && initialUpdateCount == 0

    override fun setBackfilling(backFilling: Boolean) =
        DaoHelper.updateUsnStateForAccount(
            account,
        ) {
            it.put(
                "is_backfilling_business",
                backFilling
            )
        }

    /**
     * Three separate updates on the given handle. Afterwards business_usn is 0, the count is 0 and
     * backfilling is true, which together make isBusinessUpToDate true.
     */
    override fun resetBusinessState(db: SQLiteDatabase) {
        DaoHelper.updateUsnState(
            db,
        ) {
            it.put(
                "business_usn",
                0
            )
        }
        DaoHelper.updateUsnState(
            db,
        ) {
            it.put(
                "initial_update_count",
                0
            )
        }
        DaoHelper.updateUsnState(
            db,
        ) {
            it.put(
                "is_backfilling_business",
                true
            )
        }
    }
}
