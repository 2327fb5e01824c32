package app.provider

import android.content.ContentValues
import android.net.Uri
import com.evernote.Evernote
import com.evernote.android.arch.common.util.TimeSource
import com.evernote.client.Account2
import com.evernote.publicinterface.ProviderContract
import logging2.Logger2

/**
 * Writes to the app's provider for one account: each URI of the provider gets the account's
 * "user/<id>" prefix, so the provider writes that account's database. Each write is timed with
 * the clock and logged.
 */
class ContentResolverWrapper private constructor(private val account: Account2, private val clock: TimeSource) {

    fun insert(uri: Uri, values: ContentValues?): Uri? {
        val start = clock.now()
        val result = Evernote.getAppContext()!!.contentResolver.insert(forAccount(uri), values)
        log("insert", uri, start)
        return result
    }

    /** As [insert]; with notify, observers of the URI without the account prefix are told too. */
    fun insert(uri: Uri, values: ContentValues?, notify: Boolean): Uri? {
        val result = insert(uri, values)
        if (notify && result != null) {
            Evernote.getAppContext()!!.contentResolver.notifyChange(uri, null)
        }
        return result
    }

    fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String?>?): Int {
        val start = clock.now()
        @Suppress("UNCHECKED_CAST")
        val result = Evernote.getAppContext()!!.contentResolver.update(forAccount(uri), values, selection, selectionArgs as Array<String>?)
        log("update", uri, start)
        return result
    }

    fun bulkInsert(uri: Uri, values: Array<ContentValues>): Int {
        val start = clock.now()
        val result = Evernote.getAppContext()!!.contentResolver.bulkInsert(forAccount(uri), values)
        log("bulkInsert", uri, start)
        return result
    }

    /** As [bulkInsert]; with notify, observers of the URI without the account prefix are told too. */
    fun bulkInsert(uri: Uri, values: Array<ContentValues>, notify: Boolean): Int {
        val result = bulkInsert(uri, values)
        if (notify && result > 0) {
            Evernote.getAppContext()!!.contentResolver.notifyChange(uri, null)
        }
        return result
    }

    private fun forAccount(uri: Uri): Uri = accountUri(account, uri)

    private fun log(operation: String, uri: Uri, start: Long) {
        LOG.debug("$operation $uri took ${clock.now() - start} ms")
    }

    companion object {
        private val LOG = Logger2.forClass(ContentResolverWrapper::class.java)

        @JvmStatic
        fun forAccount(account: Account2, clock: TimeSource): ContentResolverWrapper = ContentResolverWrapper(account, clock)

        /** The URI with the account's "user/<id>" prefix; URIs of other providers stay as they are. */
        @JvmStatic
        fun accountUri(account: Account2, uri: Uri): Uri {
            if (uri.authority != ProviderContract.AUTHORITY_URI.authority) {
                return uri
            }
            val normalized = ProviderContract.normalizeUri(uri)
            val builder = ProviderContract.accountUriBuilder(account.getUserId())
            normalized.encodedPath?.trimStart('/')?.takeIf { it.isNotEmpty() }?.let { builder.appendEncodedPath(it) }
            return builder.encodedQuery(normalized.encodedQuery).build()
        }
    }
}
