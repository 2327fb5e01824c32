/*
 * Looks up details of an account's attachment resources by running SQL against that account's
 * database. getResourceInfo turns an account id and guid into the owning note's guid plus a
 * lowercase hex hash. getFileKey does the reverse: it parses an on-disk resource path into an
 * account, a note guid and a hash, then fetches the stored filename. Both wrap a private
 * ObservableOnSubscribe query in an Observable subscribed on the io scheduler, then block the
 * calling thread for the first emitted row.
 */
package com.evernote.android.permission.sharing

import android.net.Uri
import com.evernote.client.Account2 as AppAccount
import com.evernote.client.AccountManager2 as AppAccountManager
import com.evernote.client.EvernoteService
import ext.com.evernote.client.ErrorMapper
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.internal.operators.observable.ObservableCreate
import java.io.File

class AppAccountSharingAdapter(private val appAccountManager: AppAccountManager) :
        SharingAppAdapter {

    /**
     * Returns null when the account is unknown or neither table has a matching row; otherwise the
     * first row becomes a SharingResource whose second argument is always false.
     */
    override fun getResourceInfo(accountId: Int, guid: String): SharingAppAdapter.SharingResource? {
        val account = appAccountManager.getAccountById(accountId) ?: return null

        // The resolved guid, rather than the caller's guid, is what both queries below match on.
        val resourceGuid: String? = EvernoteService.resolveResourceGuid(account, guid, 0)
        val queryArgs = arrayOf(resourceGuid.toString())

        // Shares account and queryArgs with both calls; firstElement keeps only the first row, and
        // blockingGet on the resulting Maybe gives null when the query emits nothing.
        fun queryResource(query: String): SharingAppAdapter.SharingResource? {
            return io.reactivex.plugins.RxJavaPlugins.onAssembly(
                ObservableCreate(
                    ResourceHashQuery(
                        account,
                        query,
                        queryArgs
                    )
                )
            ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .onErrorResumeNext(ErrorMapper<Any?, Pair<String, String>>(true))
                .firstElement().map { (noteGuid, resourceHash) ->
                    SharingAppAdapter.SharingResource(noteGuid, false, resourceHash)
                }
                .blockingGet()
        }

        // The linked_resources table is queried only when the resources table yields no row.
        return queryResource("""
                    SELECT note_guid, lower(hex(hash))
                    FROM resources
                    WHERE guid = ?
                """.trimIndent())
                ?: queryResource("""
                    SELECT note_guid, lower(hex(hash))
                    FROM linked_resources
                    WHERE guid = ?
                """.trimIndent())
    }

    /**
     * Example: a path ending in user-12/linked/NOTE/abcd.dat gives account 12, the linked table,
     * note guid NOTE and hash abcd; any exception along the way yields null.
     */
    override fun getFileKey(file: File): String? {
        return try {
            val pathSegments = Uri.fromFile(file).pathSegments
            val accountPathComponent = pathSegments.firstOrNull { it.startsWith("user-") } ?: return null
            // A non-numeric suffix throws NumberFormatException, which the catch below turns into
            // null.
            val accountId = accountPathComponent.substringAfter("user-").toInt()
            val account = appAccountManager.getAccountById(accountId) ?: return null

            // "linked" appearing in any segment, not just a fixed position, selects the
            // linked_resources table.
            val isLinked = pathSegments.contains("linked")
            // Needs at least two segments; a shorter path throws and is caught.
            val noteGuid = pathSegments[pathSegments.size - 2]
            // Only one trailing ".dat" is removed; a name without it is used whole as the hash.
            val hexHash = pathSegments.last().let { lastSegment ->
                if (lastSegment.endsWith(".dat")) {
                    lastSegment.substringBeforeLast(".dat")
                } else {
                    lastSegment
                }
            }

            // Both sides are lowercased, so hash case in the path does not matter; rows with a
            // null or empty filename are excluded.
            val query = if (isLinked) {
                """
                    SELECT filename
                    FROM linked_resources
                    WHERE note_guid = ?
                        AND lower(hex(hash)) = lower(?)
                        AND filename IS NOT NULL
                        AND filename != ""
                """
            } else {
                """
                    SELECT filename
                    FROM resources
                    WHERE note_guid = ?
                        AND lower(hex(hash)) = lower(?)
                        AND filename IS NOT NULL
                        AND filename != ""
                """
            }.trimIndent()
            // Returns the first matching filename, or null when no row matches.
            return io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(FilenameQuery(account, query, arrayOf(noteGuid, hexHash))))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .onErrorResumeNext(ErrorMapper<Any?, String>(true))
                    .firstElement().blockingGet()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Emits one (note guid, hex hash) pair per cursor row, stopping early once the subscriber
     * disposes.
     */
    private class ResourceHashQuery(
        private val account: AppAccount,
        private val query: String,
        private val args: Array<String>
    ) : ObservableOnSubscribe<Pair<String, String>> {
        override fun subscribe(emitter: ObservableEmitter<Pair<String, String>>) {
            try {
                // use closes the cursor whether the loop finishes, stops early or throws.
                account.database.writableDatabase.rawQuery(query, args).use { cursor ->
                    if (cursor != null && cursor.count != 0) {
                        while (cursor.moveToNext() && !emitter.isDisposed) {
                            val noteGuid = cursor.getString(0)
                            val hexHash = cursor.getString(1)

                            emitter.onNext(Pair(noteGuid, hexHash))
                        }
                    }
                }
            } catch (t: Throwable) {
                // tryOnError does not throw when the emitter is already disposed.
                emitter.tryOnError(t)
            } finally {
                // Runs after an error too; an emitter that already terminated ignores the later
                // onComplete.
                if (!emitter.isDisposed) {
                    emitter.onComplete()
                }
            }
        }
    }

    /**
     * Same shape as ResourceHashQuery, but reads a single column and skips null filenames.
     */
    private class FilenameQuery(
        private val account: AppAccount,
        private val query: String,
        private val args: Array<String>
    ) : ObservableOnSubscribe<String> {
        override fun subscribe(emitter: ObservableEmitter<String>) {
            try {
                account.database.writableDatabase.rawQuery(query, args).use { cursor ->
                    if (cursor != null && cursor.count != 0) {
                        while (cursor.moveToNext() && !emitter.isDisposed) {
                            val filename = cursor.getString(0)
                            if (filename != null) {
                                emitter.onNext(filename)
                            }
                        }
                    }
                }
            } catch (t: Throwable) {
                emitter.tryOnError(t)
            } finally {
                if (!emitter.isDisposed) {
                    emitter.onComplete()
                }
            }
        }
    }
}
