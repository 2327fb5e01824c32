/*
 * Loads past versions of a note from the note store and keeps them for reuse. Each remote call
 * uses a session chosen from the note's permissions and releases its sync connection in a finally
 * block. getOrLoadNote fetches a version and makes sure each attachment is in the disk cache,
 * reusing files whose MD5 still matches or else downloading them by hash. It copies missing
 * attachments into the note's resource folder and memoizes the result under "guid:usn". Both
 * in-memory maps are guarded by the notes map's lock, and evict drops both entries and deletes the
 * copied and cached files.
 */
package com.evernote.ui.note.nativehistory

import android.content.Context
import android.net.Uri
import com.evernote.android.edam.EdamEncoder
import com.evernote.client.Account2
import com.evernote.client.BaseSession
import com.evernote.client.EvernoteService
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.helper.NotePermissionHelper
import java.io.File
import java.util.concurrent.TimeUnit
import app.model2.NoteStoreClient
import app.image.Note
import okhttp3.OkHttpClient

class NoteHistoryRepository(
    private val context: Context,
    private val cache: NoteHistoryCache = NoteHistoryCache(context),
) {
    /**
     * Version contents keyed by cacheKey; this map's monitor also guards resourceFiles.
     */
    private val notes = hashMapOf<String, NativeHistoryContent>()
    /**
     * Files copied into the note's resource folder per version key, kept so evict deletes exactly
     * those files.
     */
    private val resourceFiles = hashMapOf<String, List<File>>()
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * A note with no positive USN in either the personal or the linked notes table gets an empty
     * list without any remote call; otherwise versions are listed remotely and sorted with
     * VersionComparator.
     */
    fun getVersions(account: Account2, guid: String): List<NativeHistoryVersion> {
        val usn = queryIntColumn(account, ProviderContract.NoteDirectUris.getContentUri(guid), UPDATE_SEQUENCE_NUMBER)
            ?: queryIntColumn(account, ProviderContract.LinkedNotesContract.getContentUri(guid), UPDATE_SEQUENCE_NUMBER)
        if (usn == null || usn <= 0) return emptyList()

        return listVersions(account, guid)
            .sortedWith(NativeHistoryUtils.VersionComparator())
    }

    fun downloadEnex(account: Account2, guid: String, usn: Int): File {
        val localSession = getSyncConnectionFor(account, guid)
        val info = account.info()
        // The note URL is cut from the note store URL at "/notestore", e.g. base/notestore with
        // usn 5 becomes base/note/<guid>?usn=5&format=enex; a blank URL, a blank guid or a missing
        // marker uses the shard URL below.
        val url = localSession.noteStoreUrl?.takeIf { it.isNotBlank() && guid.isNotBlank() }
            ?.let { noteStoreUrl ->
                val marker = "/notestore"
                val markerIndex = noteStoreUrl.indexOf(marker)
                if (markerIndex < 0) {
                    null
                } else {
                    val base = noteStoreUrl.substring(0, markerIndex)
                    val options = buildString {
                        // A negative usn leaves out the usn parameter, so only format=enex is
                        // sent.
                        if (usn >= 0) append("usn=").append(usn).append('&')
                        append("format=enex")
                    }
                    "$base/note/$guid?$options"
                }
            }
            ?: run {
                // Fall back to the shard URL of the account's service.
                val serviceUrl: String = info.serviceUrl
                val shardId: String = info.shardId
                val options = if (usn >= 0) "usn=$usn&format=enex" else "format=enex"
                "${serviceUrl.trimEnd('/')}/shard/$shardId/note/$guid?$options"
            }
        // If reading the session token throws, the account's own token is used instead; a null
        // token is sent as an empty auth header.
        val authToken = try {
            localSession.authenticationToken
        } catch (e: Exception) {
            account.authToken
        }
        val request = okhttp3.Request.Builder()
            .url(url)
            .header("auth", authToken.orEmpty())
            .build()

        // A non-success status or a missing body throws IllegalStateException. The file name
        // carries guid and usn, so each version gets its own file, and a repeat download
        // overwrites it.
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("enex download failed: ${response.code}")
            val body = response.body ?: throw IllegalStateException("enex download empty")
            val file = File(context.cacheDir, "note-history-enex-$guid-$usn.enex")
            file.outputStream().use { output ->
                body.byteStream().copyTo(output)
            }
            return file
        }
    }

    fun getOrLoadNote(
        account: Account2,
        guid: String,
        usn: Int,
        remoteAllowed: Boolean,
    ): NativeHistoryContent {
        // The whole load runs under the notes lock, so concurrent calls for one key load only
        // once, but while the network work runs, isCached, removeResourceFiles and evict wait too.
        val key = cacheKey(guid, usn)
        synchronized(notes) {
            notes[key]?.let { return it }
            val loaded = buildNoteVersion(account, guid, usn)
            // remoteAllowed is passed on as notifyProvider; if copying throws, the exception
            // escapes before the version is stored, so nothing is cached.
            val copiedResources = copyRemoteResourceFiles(account, loaded, remoteAllowed)
            notes[key] = loaded
            // Only versions that actually copied files get a resourceFiles entry.
            if (copiedResources.isNotEmpty()) resourceFiles[key] = copiedResources
            return loaded
        }
    }

    /**
     * Always asks the note store and ignores the notes map.
     */
    fun getVersionContent(account: Account2, guid: String, usn: Int): String? =
        getNoteVersion(account, guid, usn).content

    fun isCached(guid: String, usn: Int): Boolean = synchronized(notes) {
        notes[cacheKey(guid, usn)] != null
    }

    /**
     * Forgets the copied files without deleting them, so a later evict leaves those files on disk.
     */
    fun removeResourceFiles(guid: String, usn: Int) {
        synchronized(notes) {
            resourceFiles.remove(cacheKey(guid, usn))
        }
    }

    fun evict(guid: String, usn: Int) {
        // Both entries are removed under the lock, and file deletion runs after the lock is
        // released.
        val copiedResources = synchronized(notes) {
            val key = cacheKey(guid, usn)
            notes.remove(key)
            resourceFiles.remove(key)
        }
        copiedResources.orEmpty().forEach { file ->
            if (file.exists()) file.delete()
        }
        // The on-disk cache folder is removed only for a non-negative usn.
        if (usn >= 0) cache.deleteVersion(guid, usn)
    }

    /**
     * False when the note has no versions or either summary is null; otherwise true only if the
     * current note's summary equals that of its newest listed version.
     */
    fun isContentUnchanged(account: Account2, guid: String): Boolean {
        val latest = NativeHistoryUtils.sortVersionsDescending(listVersions(account, guid)).firstOrNull() ?: return false
        val local = getSyncConnectionFor(account, guid)
        // This connection is separate from the one listVersions opened and already released, and
        // is released in finally.
        val sync = local.syncConnection
        return try {
            val client = sync.client as NoteStoreClient
            val token = local.authenticationToken
            val currentNote = client.getNote(token, guid, false, false, false, false)
            val latestNote = client.getNoteVersion(token, guid, latest.usn, false, false, false)
            val currentSummary = NativeHistoryUtils.toContentSummary(currentNote)
            val latestSummary = NativeHistoryUtils.toContentSummary(latestNote)
            currentSummary != null && latestSummary != null && currentSummary == latestSummary
        } finally {
            sync.release()
        }
    }

    private fun buildNoteVersion(account: Account2, guid: String, usn: Int): NativeHistoryContent {
        val note = getNoteVersion(account, guid, usn)
        val content = note.content
        // Throws IllegalStateException unless the content contains an "<en-note" element.
        check(content != null && "<en-note" in content) { "note version has no usable enml" }
        val resources = mutableListOf<NativeHistoryResource>()
        note.resources.orEmpty().forEach { resource ->
            val data = resource.data ?: return@forEach
            if (!data.isSetBodyHash) return@forEach
            val hash = EdamEncoder.bytesToHex(data.bodyHash)
            // A cached file is reused only when its content still matches the hash.
            val cachedFile = cache.getResourceFile(guid, usn, hash)
            var file: File? = cachedFile
            // A missing file, or a file whose MD5 no longer matches (that stale file is deleted
            // first), leaves file null and leads to a download.
            if (!cachedFile.isFile) {
                file = null
            } else if (!NoteHistoryCache.verifyFileHash(cachedFile, hash)) {
                cachedFile.delete()
                file = null
            }
            val resolvedFile = file ?: run {
                // Each downloaded attachment takes its own session and connection, released even
                // when writeResource throws on a hash mismatch.
                val local = getSyncConnectionFor(account, guid)
                val sync = local.syncConnection
                try {
                    cache.writeResource(
                        guid,
                        usn,
                        hash,
                        local.getResourceByHash(sync, guid, hash),
                    )
                } finally {
                    sync.release()
                }
            }
            val fileName =
                if (resource.isSetAttributes && resource.attributes.isSetFileName) {
                    resource.attributes.fileName
                } else {
                    null
                }
            val mime = resource.mime.orEmpty()
            // The server-reported size wins; only when it is unset is the file's length used.
            val size = if (data.isSetSize) data.size.toLong() else resolvedFile.length()
            resources += NativeHistoryResource(hash, mime, fileName, size, resolvedFile)
        }
        return NativeHistoryContent(guid, usn, note.title.orEmpty(), note.content, resources)
    }

    /**
     * A version's time is its saved time when that is set and positive, otherwise its updated
     * time; a null list from the client becomes empty.
     */
    private fun listVersions(account: Account2, guid: String): List<NativeHistoryVersion> {
        val local = getSyncConnectionFor(account, guid)
        val sync = local.syncConnection
        return try {
            (sync.client as NoteStoreClient)
                .listNoteVersions(local.authenticationToken, guid)
                ?.map { version ->
                    NativeHistoryVersion(
                        version.updateSequenceNum,
                        if (version.isSetSaved && version.saved > 0) version.saved else version.updated,
                        version.title.orEmpty(),
                        false,
                    )
                }
                ?: emptyList()
        } finally {
            sync.release()
        }
    }

    // Uses the session granted by the note's permissions, else the account's own session.
    private fun getSyncConnectionFor(account: Account2, guid: String): BaseSession {
        // Picks getNoteVersionSession, then readSession, else 0, with -1 meaning absent; a null
        // session or any exception falls back to the account's session.
        return try {
            val permissions = NotePermissionHelper.getNotePermissions(account, guid)
            val sessionId = when {
                permissions.getNoteVersionSession != -1 -> permissions.getNoteVersionSession
                permissions.readSession != -1 -> permissions.readSession
                else -> 0
            }
            NotePermissionHelper.getSessionForType(sessionId, guid, account)
                ?: EvernoteService.getSessionForAccount(account)
        } catch (e: Exception) {
            EvernoteService.getSessionForAccount(account)
        }
    }

    /**
     * The connection is released in finally even when the note store call throws.
     */
    private fun getNoteVersion(account: Account2, guid: String, usn: Int): Note {
        val local = getSyncConnectionFor(account, guid)
        val sync = local.syncConnection
        return try {
            (sync.client as NoteStoreClient).getNoteVersion(
                local.authenticationToken,
                guid,
                usn,
                false,
                false,
                false,
            )
        } finally {
            sync.release()
        }
    }

    /**
     * Null when the provider returns no cursor or no rows; only the first column of the first row
     * is read.
     */
    private fun queryIntColumn(account: Account2, uri: Uri, column: String): Int? =
        account.notesProvider.query(uri, arrayOf(column), null, null, null)?.use {
            if (it.moveToFirst()) it.getInt(0) else null
        }

    private fun copyRemoteResourceFiles(
        account: Account2,
        content: NativeHistoryContent,
        notifyProvider: Boolean,
    ): List<File> {
        // Notes without attachments return at once, and a folder path that cannot be obtained also
        // yields an empty list instead of an error.
        if (content.resources.isEmpty()) return emptyList()
        val helper = account.fileHelper
        val folderPath = try {
            helper.getNoteDirPath(content.guid, notifyProvider, true)
        } catch (e: Exception) {
            return emptyList()
        }
        val copied = mutableListOf<File>()
        content.resources.forEach { resource ->
            val target = File(folderPath, helper.getResourceFileName(resource.hash))
            // Files already in the note folder are left alone and not recorded, so evict deletes
            // only files copied here.
            if (!target.exists() && resource.file.exists()) {
                NoteHistoryCache.copyFileAtomically(resource.file, target)
                copied += target
            }
        }
        return copied
    }

    private companion object {
        private const val UPDATE_SEQUENCE_NUMBER = "usn"
    }
}

/**
 * Builds the map key "guid:usn", e.g. "abc:12"; every map access goes through this one format.
 */
private fun cacheKey(guid: String, usn: Int): String = "$guid:$usn"
