package app.provider

import android.net.Uri

/**
 * Deletes rows of the notes provider for one account; returns how many rows went.
 */
interface ProviderDeleter {
    fun delete(uri: Uri, selection: String?, selectionArgs: Array<String?>?): Int
}
