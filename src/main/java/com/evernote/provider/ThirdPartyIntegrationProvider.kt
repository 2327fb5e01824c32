/*
 * Read-only content provider that exposes the signed-in account's resource files, note attribute
 * rows, resource rows, q-memo notes and two preference values. Every entry point first runs
 * EvernoteProvider.checkAccess. It then looks up the logged-in account and calls injectComponent,
 * which stores that account's file helper and readable database in shared lateinit fields that the
 * rest of the call reads. File requests are routed through a UriMatcher filled in attachInfo,
 * while queries are routed by exact URI string.
 */
package com.evernote.provider

import android.content.Context
import android.content.UriMatcher
import android.content.pm.ProviderInfo
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.os.ParcelFileDescriptor
import app.component.ComponentResolver
import com.evernote.provider.ThirdPartyIntegrationProviderComponent
import com.evernote.client.Account2
import com.evernote.client.AccountManager2
import com.evernote.ApplicationComponent
import com.evernote.android.arch.common.BaseContentProvider
import java.io.File

/**
 * Serves notes, note attribute data and resource files to third-party integrations.
 */
class ThirdPartyIntegrationProvider : BaseContentProvider() {

    /**
     * Starts with NO_MATCH, and its only pattern is added in attachInfo.
     */
    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)

    lateinit var fileHelper: dagger.Lazy<FileHelper>

    /**
     * Readable database of the account last passed to injectComponent; it is replaced on every
     * data query or file request that finds an account.
     */
    lateinit var database: SQLiteDatabase

    /**
     * Resolves the account manager from the application component on every call, which needs the
     * provider to be attached to a context.
     */
    private fun getAccountManager(): AccountManager2 {
        return ComponentResolver
            .resolve(context!!, ApplicationComponent::class.java)
            .accountManager
    }

    // The signed-in account, or none.
    private val AccountManager2.primary: Account2?
        get() = activeAccountOrDefault.takeIf { it.isLoggedIn() }

    /**
     * Must run before fileHelper or database is read, because both are lateinit; the Lazy defers
     * reading linkedNotebookProvider until get is called.
     */
    private fun injectComponent(account: Account2) {
        fileHelper = dagger.Lazy { account.linkedNotebookProvider }
        database = account.getDatabase().readableDatabase
    }

    // Maps the incoming provider authority to the one used for resolving content.
    private fun Uri.toTargetProviderUri(): Uri {
        return Uri.parse(toString().replace("notes.provider.example", "notes-cn.provider.example"))
    }

    override fun attachInfo(context: Context, info: ProviderInfo) {
        super.attachInfo(context, info)
        uriMatcher.addURI(info.authority, "notes/*/resources/*", FILE_RESOURCE_URI)
    }

    /**
     * Wraps openFile with offset 0 and unknown length, so asset requests pass the same mode and
     * access checks.
     */
    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor? =
        AssetFileDescriptor(openFile(uri, mode), 0, AssetFileDescriptor.UNKNOWN_LENGTH)

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {

        // Any mode other than plain "r", such as "rw" or "w", goes to rejectAccess before anything
        // else runs.
        if (mode != "r") {
            rejectAccess(uri)
        }

        EvernoteProvider.checkAccess(context, uri, mode)

        // Only resource paths with a logged-in account reach the account's file helper, which is
        // given the rewritten authority; a missing account, a null result or any other path goes
        // to rejectAccess.
        val fileUri = when (uriMatcher.match(uri)) {
            FILE_RESOURCE_URI -> {
                getAccountManager().primary?.let {
                    injectComponent(it)
                    fileHelper.get().resolveFileUri(uri.toTargetProviderUri(), mode)
                } ?: rejectAccess(uri)
            }
            else -> rejectAccess(uri)
        }

        // The resolved path is opened read-only, matching the only mode allowed above.
        return ParcelFileDescriptor.open(File(fileUri), ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        EvernoteProvider.checkAccess(context, uri, "r")
        // Routing compares the whole URI string, so a trailing slash, a query string or another
        // authority falls through to the null result.
        return when (uri.toString()) {
            "content://notes.provider.example/noteattrdata" -> {
                getAccountManager()
                    .primary
                    ?.apply { injectComponent(this) }
                    ?.let { account: Account2 ->
                        SQLiteQueryBuilder().apply {
                            // Strict mode makes the builder check the caller's selection on its
                            // own before combining it.
                            setStrict(true)
                            setTables("note_attribs_map_data")
                            // Only projection names made of word characters enter the map, each
                            // prefixed with the table, e.g. _id becomes note_attribs_map_data._id;
                            // a null projection gives an empty map.
                            setProjectionMap(projection?.filter { it.matches(Regex("\\w+")) }?.associate { columnName ->
                                columnName to "note_attribs_map_data.$columnName"
                            } ?: emptyMap())
                        }.query(database, projection, selection, selectionArgs, null, null, sortOrder)
                    }
            }
            "content://notes.provider.example/resources" -> {
                getAccountManager()
                    .primary
                    ?.apply { injectComponent(this) }
                    ?.let { account: Account2 ->
                        SQLiteQueryBuilder().apply {
                            setStrict(true)
                            setTables("resources")
                            setProjectionMap(projection?.filter { it.matches(Regex("\\w+")) }?.associate { columnName ->
                                columnName to "resources.$columnName"
                            } ?: emptyMap())
                        }.query(database, projection, selection, selectionArgs, null, null, sortOrder)
                    }
            }
            "content://notes.provider.example/allaccountnotes/contentclass/lg.qmemo",
            "content://notes.provider.example/allaccountnotes" -> {
                // Both URIs return the same rows: the fixed filter keeps active, unrestricted
                // lg.qmemo notes, and a caller selection such as title LIKE ? is added with AND
                // inside parentheses.
                getAccountManager()
                    .primary
                    ?.apply { injectComponent(this) }
                    ?.let { account: Account2 ->
                        SQLiteQueryBuilder().apply {
                            setStrict(true)
                            setTables("notes")
                            // linked_notebook_guid is returned as "null as linked_notebook_guid"
                            // instead of being read from notes.
                            setProjectionMap(projection?.filter { it.matches(Regex("\\w+")) }?.associate { columnName ->
                                columnName to if (columnName == "linked_notebook_guid") {
                                    "null as $columnName"
                                } else {
                                    "notes.$columnName"
                                }
                            } ?: emptyMap())
                        }.query(
                            database,
                            projection,
                            // only active, unrestricted q-memo notes
                            "notes.content_class='lg.qmemo' AND notes.is_active=1 AND notes.note_restrictions=0 " + if (selection != null) "AND ($selection)" else "",
                            selectionArgs,
                            null,
                            null,
                            sortOrder
                        )
                    }
            }
            "content://notes.provider.example/preference/username",
            "content://notes.provider.example/preference/is_loggedin" -> {
                // Preference lookups go to EvernoteProvider with the rewritten authority and do
                // not need a logged-in account.
                EvernoteProvider.queryPreference(uri.toTargetProviderUri())
            }
            else -> null
        }
    }

    companion object {
        private const val FILE_RESOURCE_URI = 1
    }

}
