/*
 * Serves files that other code registers in the companion's sharedFiles map, where each URI maps
 * to a File and the access mode allowed for it. The authority taken in attachInfo is stored in the
 * companion. onCreate hands the provider to a SharingProviderListener. openFile and query serve
 * only registered URIs, handing any other URI to rejectAccess. openFile also checks the requested
 * mode, and query returns a one-row cursor with a display name and size.
 */
package com.evernote.android.permission.sharing

import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import com.evernote.android.arch.common.BaseContentProvider
import app.component.ComponentResolver
import app.util6.MimeTypeSource
import java.io.File
import java.util.Collections
import javax.inject.Inject

/**
 * Content provider which shares the files registered in [sharedFiles].
 */
class SharingContentProvider : BaseContentProvider() {

    override fun attachInfo(context: Context, info: ProviderInfo) {
        super.attachInfo(context, info)
        // lateinit: reading authority before any provider is attached throws.
        authority = info.authority
    }

    override fun getType(uri: Uri): String {
        // An unregistered URI gets a generic binary type instead of being rejected here.
        val file = sharedFiles[uri]?.first ?: return "application/octet-stream"
        return mimeTypeFinder.get().mimeTypeOf(file)
    }

    override fun onCreate(): Boolean {
        ComponentResolver.resolve(context!!, SharingProviderListener::class.java).onProviderReady(this)
        return true
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val share = sharedFiles[uri] ?: rejectAccess(uri)
        val file = share.first
        // The mode string must appear in the mode's list verbatim, so "rw" is refused unless
        // listed.
        if (mode !in share.second.modes) {
            rejectAccess(uri)
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor {
        val share = sharedFiles[uri] ?: rejectAccess(uri)
        val file = share.first

        // The data column is always part of the result
        val columnsToProvide = projection?.run {
            if (contains("_data")) {
                this
            } else {
                arrayOf(*this, "_data")
            }
        } ?: defaultProjection
        // Unknown columns and _data are always null.
        val values = Array(columnsToProvide.size) { i ->
            when (columnsToProvide[i]) {
                // Prefers the filename stored in the database for this file, falling back to its
                // name on disk.
                OpenableColumns.DISPLAY_NAME -> fileSharingAppAdapter.get().getFileKey(file) ?: file.name
                OpenableColumns.SIZE -> file.length()
                "_data" -> null
                else -> null
            }
        }

        return MatrixCursor(columnsToProvide, 1).apply {
            addRow(values)
        }
    }

    companion object {
        /**
         * synchronizedMap makes single calls atomic, but iterating it still requires holding the
         * map's own lock.
         */
        val sharedFiles: MutableMap<Uri, Pair<File, SharingUriResolver.AccessMode>> =
                Collections.synchronizedMap(mutableMapOf())

        lateinit var authority: String

        private val defaultProjection = arrayOf(
                OpenableColumns.DISPLAY_NAME,
                OpenableColumns.SIZE,
                "_data"
        )
    }

    /**
     * dagger.Lazy defers creating the instance until the first get().
     */
    @Inject lateinit var mimeTypeFinder: dagger.Lazy<MimeTypeSource>
    @Inject lateinit var fileSharingAppAdapter: dagger.Lazy<SharingAppAdapter>
}
