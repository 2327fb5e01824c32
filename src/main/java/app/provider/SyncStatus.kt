package app.provider

import android.net.Uri
import com.evernote.Evernote
import com.evernote.client.Account2

/**
 * Deletes rows of one account's data through the app's provider (the URI gets the account's
 * prefix, as with [ContentResolverWrapper]).
 */
class SyncStatus private constructor(private val account: Account2) : ProviderDeleter {

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String?>?): Int {
        @Suppress("UNCHECKED_CAST")
        return Evernote.getAppContext()!!.contentResolver
            .delete(ContentResolverWrapper.accountUri(account, uri), selection, selectionArgs as Array<String>?)
    }

    companion object {
        @JvmStatic
        fun forAccount(account: Account2): SyncStatus = SyncStatus(account)
    }
}
