/*
 * Serves as a base for content providers in which delete, insert, query, update and getType all
 * throw UnsupportedOperationException until a subclass overrides them. onCreate always reports
 * success. Subclasses override only the operations they serve and can call rejectAccess to fail
 * with a SecurityException.
 */
package com.evernote.android.arch.common

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

/**
 * A common class for ContentProviders, which reject all requests.
 * @see ContentProvider
 */
abstract class BaseContentProvider : ContentProvider() {

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        throw UnsupportedOperationException()
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw UnsupportedOperationException()
    }

    override fun query(uri: Uri, projection: Array<out String>?,
                       selection: String?, selectionArgs: Array<out String>?,
                       sortOrder: String?): Cursor? {
        throw UnsupportedOperationException()
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        throw UnsupportedOperationException()
    }

    override fun getType(uri: Uri): String? {
        throw UnsupportedOperationException()
    }

    /**
     * Returning true tells the system the provider loaded successfully, so it stays available even
     * though every data call fails.
     */
    override fun onCreate() = true

    // Lets subclasses deny access to the given uri.
    protected fun rejectAccess(uri: Uri): Nothing =
            throw SecurityException("Not allowed to access $uri")
}
