package com.evernote.ui.notebook

import com.evernote.util.AccountUtils
import query.Converter
import query.QueryResult
import java.io.IOException
import kotlin.concurrent.getOrSet

/**
 * @return distinct stack names of notebooks, including the stacks of remote notebooks that don't belong to the
 * current business
 */
@Throws(IOException::class)
fun loadStackNames(): List<String> {
    val account = AccountUtils.accountManager().account
    // The selection arguments array is reused per thread
    val args = threadArgs.getOrSet { arrayOf("") }
    // The array is shared by every call on this thread, so the business id must be written just
    // before the query that binds it to the single "?".
    args[0] = account.getAccountInfo().getBusinessId().toString()
    val ss = QueryResult.of(account.getDatabase().readableDatabase
            .rawQuery("SELECT DISTINCT stack FROM notebooks " +
                    "UNION " +
                    "SELECT DISTINCT stack FROM remote_notebooks " +
                    "WHERE business_id IS NULL OR business_id!=?",
                    args))
            .toList(Converter.STRING)
    // Notebooks outside any stack give a NULL stack, which is dropped here. UNION has already
    // removed duplicates across both tables.
    return ss.filterNotNull()
}

/**
 * One array per thread keeps concurrent callers from overwriting each other's argument.
 */
val threadArgs = ThreadLocal<Array<String>>()
