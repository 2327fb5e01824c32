/*
 * Reads notes, notebooks, co-spaces and library materials for the current account from its local
 * SQLite database and maps the rows into Talk AI model objects. It also downloads a material file,
 * turning the download callback into a suspend result. Queries reach the database through
 * accountManager, which is looked up again on every access, so no connection or account is cached
 * between calls. Most methods wrap their work in runCatching or try/catch, log any error and
 * return a fallback: an empty or partial list, false, true, or an empty pair. No call order is
 * needed between methods.
 */
package com.obnevio.ai.talk.service

import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper
import com.evernote.asynctask.createObservable
import com.evernote.client.Account2
import com.evernote.provider.NotebookUtil
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteQueryBuilder
import com.evernote.ui.notebook.NotebookQueries
import com.evernote.util.AccountUtils
import com.obnevio.ai.talk.model.TalkAiMaterialInfo
import com.obnevio.ai.talk.model.TalkAiNoteInfo
import com.obnevio.ai.talk.model.TalkAiNotebookInfo
import com.obnevio.ralverix.RalveRixSubscriber
import com.obnevio.library.ProgressListener
import com.obnevio.library.database.queryMaterials
import com.obnevio.library.http.MaterialSync
import app.image.LockState
import app.library.ui.MaterialFiles
import com.obnevio.library.types.SyncState
import kotlinx.coroutines.CompletableDeferred
import io.reactivex.schedulers.Schedulers
import logging3.Timber as DebugLogger

class TalkAiNoteServiceImpl : TalkServiceMarker, TalkServiceClient {

    /**
     * The getter asks AccountUtils for the account on every access, so each query runs against
     * whichever account is current at that moment.
     */
    private val accountManager: Account2
        get() = AccountUtils.accountManager().account

    private val notebooks: NotebookUtil
        get() = accountManager.notebooks()

    /**
     * Shared FROM/WHERE tail that selects locked, non-deleted notebooks. Callers put their own
     * SELECT in front, so it has a leading and trailing space to join cleanly.
     * hasPrivateLockNotebook counts these rows and hasNoteInPrivateLockNotebook uses them as a
     * guid subquery.
     */
    private val lockedNotebookFilter: String
        get() = " FROM notebooks WHERE notebooks.locked = ${LockState.LOCKED.value} " +
                "AND notebooks.deleted = 0 "

    /**
     * Lists one owner's active co-spaces, most recently updated first. The correlated subquery
     * counts only active co_space_note rows for each space under the alias valid_note_count, which
     * getCoSpaces reads by that name. The single ? is bound to the user id as a string.
     */
    private val coSpacesSql: String
        get() = "SELECT co_space.guid, co_space.name, (" +
                "SELECT COUNT(1) FROM co_space_note WHERE co_space_note.space_id = co_space.guid" +
                " AND co_space_note.is_active = 1" +
                ") valid_note_count FROM co_space" +
                " WHERE co_space.owner_user_id =? AND co_space.is_active = 1" +
                " ORDER BY co_space.update_time DESC"

    /**
     * 公开函数
     */

    override suspend fun getAllNotes(): List<TalkAiNoteInfo> {
        // A null keyword skips the title filter, so every active, undeleted, unrestricted note is
        // returned.
        return queryNotesByKeyword(null)
    }

    override suspend fun searchNotes(keyword: String): List<TalkAiNoteInfo> {
        // An empty keyword behaves like getAllNotes, because queryNotesByKeyword checks
        // isNullOrEmpty.
        return queryNotesByKeyword(keyword)
    }

    override suspend fun getPersonalNotebooks(): List<TalkAiNotebookInfo> {
        // Any exception from the notebook query or from the conversion gives an empty list instead
        // of propagating.
        return runCatching {
            val result = notebooks.getNotebookListItem(1, false, true, true)
            toNotebookInfos(result)
        }.getOrDefault(emptyList())
    }

    override suspend fun getFilteredNotebooks(keyword: String): List<TalkAiNotebookInfo> {
        return runCatching {
            val result = notebooks.getNotebookInfo(keyword, 4)
            toNotebookInfos(result)
        }.getOrDefault(emptyList())
    }

    override suspend fun getCoSpaces(): List<TalkAiNotebookInfo> {
        val list = mutableListOf<TalkAiNotebookInfo>()
        // Rows are appended as they are read, so a failure partway through logs the error and
        // returns the rows gathered so far. Every entry is marked isSpace = true.
        runCatching {
            accountManager.databaseHelper.readableDatabase
                .rawQuery(coSpacesSql, arrayOf(accountManager.userId.toString()))
                ?.use { cursor ->
                    while (cursor.moveToNext()) {
                        list.add(
                            TalkAiNotebookInfo(
                                guid = cursor.getString(cursor.getColumnIndexOrThrow("guid")),
                                name = cursor.getString(cursor.getColumnIndexOrThrow("name")),
                                noteCount = cursor.getInt(cursor.getColumnIndexOrThrow("valid_note_count")),
                                isSpace = true
                            )
                        )
                    }
                }
        }.onFailure { DebugLogger.e(it) { "getCoSpaces onFailure" } }
        return list
    }

    override suspend fun getPdfDocMaterials(): List<TalkAiMaterialInfo> {
        // Keeps only active rows whose extension contains PDF or DOC, so "DOCX" matches %DOC%. The
        // newest are listed first.
        return queryMaterials(
            "SELECT * FROM library_data" +
                    " WHERE active = 1" +
                    " AND ( extension LIKE \"%PDF%\" OR extension LIKE \"%DOC%\" )" +
                    " ORDER BY create_time DESC", null
        )
    }

    override suspend fun searchMaterials(keyword: String): List<TalkAiMaterialInfo> {
        // The keyword is bound as an argument wrapped in %, which gives a substring match on name.
        // For example, "tax" becomes "%tax%".
        return queryMaterials(
            "SELECT * FROM library_data WHERE active = 1 AND name LIKE ? ESCAPE '\\'" +
                    " AND ( (extension LIKE \"%PDF%\") OR (extension LIKE \"%DOC%\") )" +
                    " ORDER BY create_time DESC", arrayOf("%$keyword%")
        )
    }

    override suspend fun downloadMaterialFile(guid: String): Boolean {
        runCatching {
            // The lookup must find a row, because first() throws when the list is empty.
            // runCatching catches that and the method returns false. A material already on disk
            // returns true without any network call.
            val cursor = accountManager.databaseHelper.readableDatabase.rawQuery(
                "SELECT * FROM library_data WHERE `guid` = ?", arrayOf(guid)
            )
            val material = queryMaterials(cursor).first()
            if (material.hasLocalFile) return true

            // Bridges the callback-based download into this suspend function. await returns the
            // value from whichever of onFailure or onProgress completes it first, and later
            // complete calls are ignored.
            val deferred = CompletableDeferred<Boolean>()
            MaterialSync.downloadMaterial(
                material,
                0,
                object : ProgressListener() {
                    override fun onFailure(httpCode: Int, e: Throwable) {
                        // On failure, clears the local path, marks the row FAILED_NET and writes
                        // it through RalveRixSubscriber on the io scheduler. The write is
                        // fire-and-forget, so the call resolves to false without waiting for it.
                        material.materialId = guid
                        material.localFilePath = null;
                        material.hasLocalFile = false;
                        material.syncState = SyncState.FAILED_NET.id;
                        val subscriber = RalveRixSubscriber(material, 1);
                        val observable = createObservable(subscriber);
                        val s = observable.subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
                        s.subscribe();
                        deferred.complete(false)
                    }

                    // Intentionally empty, so progress updates have no effect on the result.
                    override fun onUpdate(progress: Int, speed: Int) {
                    }

                    // The first onProgress call marks the material as downloaded and stores its
                    // path. It persists the row through RalveRixSubscriber and resolves the call as
                    // true. Later calls find the deferred already completed.
                    override fun onProgress(value: Int) {
                        material.materialId = guid
                        material.localFilePath = MaterialFiles.getMaterialFilePath(material)
                        DebugLogger.i { "downloadMaterialFile " + material.name + " in " + material.localFilePath + " onCompleted" }
                        material.hasLocalFile = true;
                        material.syncState = SyncState.SUCCESS.id;
                        val subscriber = RalveRixSubscriber(material, 1);
                        val observable = createObservable(subscriber);
                        val s = observable.subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
                        s.subscribe();
                        deferred.complete(true)
                    }
                })
            // runCatching is inline, so this return exits downloadMaterialFile directly. An
            // exception thrown while waiting falls through to the logging below and to false.
            return deferred.await()
        }.onFailure { DebugLogger.e(it) { "downloadMaterialFile $guid onFailure" } }
        // Reached only when the block above threw.
        return false
    }

    override suspend fun isNoteStored(guid: String): Boolean {
        // Has no exception handling, so any failure in hasNote propagates to the caller.
        return accountManager.uiHelper.hasNote(guid, false)
    }

    override suspend fun hasPrivateLockNotebook(): Boolean {
        runCatching {
            val sql = "SELECT COUNT(1)" + (lockedNotebookFilter)
            accountManager.databaseHelper.readableDatabase.rawQuery(sql, null)?.use {
                // An empty cursor, a null cursor or a query error all end in false. A count of 1
                // or more gives true.
                if (it.moveToFirst()) return it.getInt(0) > 0
            }
        }.onFailure {
            DebugLogger.e(it) { "hasPrivateLockNotebook onFailure" }
        }
        return false
    }

    override suspend fun hasNoteInPrivateLockNotebook(keyword: String?): Boolean {
        runCatching {
            // Counts notes that live in any locked, non-deleted notebook.
            var sql =
                ("SELECT COUNT(1) FROM notes WHERE notebook_guid IN (SELECT notebooks.guid ${lockedNotebookFilter} ) ")
            var args: Array<String>? = null

            // Adds the title filter only for a non-empty keyword. For example, "plan" binds
            // ["%plan%"]. Null or empty leaves args null, so any note in a locked notebook counts.
            if (!keyword.isNullOrEmpty()) {
                sql += ("AND title like ? ")
                args = arrayOf("%$keyword%")
            }
            accountManager.databaseHelper.readableDatabase.rawQuery(sql, args)?.use {
                if (it.moveToFirst()) return it.getInt(0) > 0
            }
        }.onFailure {
            DebugLogger.e(it) { "hasNoteInPrivateLockNotebook onFailure" }
        }
        return false
    }

    override suspend fun isMaterialNewUnsynced(guid: String): Boolean {
        runCatching {
            // Starts at -1 and false, so a missing row gives syncTime <= 0 but isDirty false, and
            // the result is false.
            var syncTime = -1
            var isDirty = false
            val cursor = accountManager.databaseHelper.readableDatabase.rawQuery(
                "SELECT sync_time , dirty FROM library_data WHERE `guid` = ?", arrayOf(guid)
            )
            cursor?.use {
                if (it.moveToFirst()) {
                    syncTime = it.getInt(0)
                    isDirty = it.getInt(1) != 0
                }
            }
            // A material counts as new and unsynced only when it has never synced and is dirty.
            // sync_time 0 with dirty 1 gives true, while sync_time 0 with dirty 0 gives false.
            return syncTime <= 0 && isDirty
        }.onFailure { DebugLogger.e(it) { "isMaterialNewUnSync $guid onFailure" } }
        return false
    }

    /**
     * Not a suspend function, so the query runs on the caller's thread. Returns (name, extension),
     * with "" for both when the row is missing or the query fails.
     */
    override fun queryMaterialName(guid: String, isExtension: Boolean): Pair<String, String> {
        runCatching {
            val cursor = accountManager.databaseHelper.readableDatabase.rawQuery(
                "SELECT name ,extension FROM library_data WHERE `guid` = ?", arrayOf(guid)
            )
            var extension = ""
            var name = ""
            cursor?.use {
                if (it.moveToFirst()) {
                    name = it.getString(0)
                    if (isExtension) {
                        // With isExtension, name "report" and extension "pdf" give ("report.pdf",
                        // "pdf").
                        name = name + "." + it.getString(1)
                    }
                    extension = it.getString(1)
                }
            }
            return Pair(name, extension)
        }.onFailure { DebugLogger.e(it) { "queryMaterialName $guid onFailure" } }
        return Pair("", "")
    }

    override fun queryNotesByGuid(guids: List<String>): List<TalkAiNoteInfo> {
        val list = mutableListOf<TalkAiNoteInfo>()

        // Returns before touching the database when there are no guids to bind.
        if (guids.isEmpty()) {
            return list
        }

        val db: SQLiteOpenHelper = accountManager.databaseHelper
        // These conditions drop notes whose notebook is locked, in both the notes and linked_notes
        // tables.
        val notesCondition = " AND notes.notebook_guid IN (SELECT guid FROM notebooks WHERE locked !='${LockState.LOCKED.value}' )"
        val linkedNotesCondition = " AND linked_notes.notebook_guid IN (SELECT guid FROM notebooks WHERE locked !='${LockState.LOCKED.value}' )"

        try {
            // One ? per guid, joined with ", ". Three guids give "?, ?, ?", and the same array
            // binds both queries.
            val placeholders = guids.joinToString { "?" }
            val notesSql =
                """
            SELECT *
            FROM notes
            WHERE guid IN ($placeholders) $notesCondition
        """

            val linkedNotesSql =
                """
            SELECT *
            FROM linked_notes
            WHERE guid IN ($placeholders) $linkedNotesCondition
        """

            // 执行笔记查询
            var cursor = db.readableDatabase.rawQuery(notesSql, guids.toTypedArray())
            // Rows from notes come first, then rows from linked_notes. A guid present in both
            // tables appears twice. An error after the first query leaves the rows already added,
            // and that partial list is returned.
            while (cursor.moveToNext()) {
                list.add(toNoteInfo(cursor))
            }
            cursor.close()

            // 执行联笔记查询
            cursor = db.readableDatabase.rawQuery(linkedNotesSql, guids.toTypedArray())
            while (cursor.moveToNext()) {
                list.add(toNoteInfo(cursor))
            }
            cursor.close()
        } catch (th: Throwable) {
            DebugLogger.e(th) { "queryNotesByGuid onFailure" }
        }
        return list
    }

    override fun isNoteDeleted(guid: String): Boolean {
        runCatching {
            // Checks for an undeleted row only. A missing note and a deleted note both give true,
            // and so do a null cursor or a query error.
            return accountManager.databaseHelper.readableDatabase
                .query(
                    "notes",
                    arrayOf("guid"), // only checks existence
                    "guid = ? AND deleted = 0", arrayOf(guid), null, null,
                    null
                )?.use {
                    !it.moveToFirst()
                } ?: true
        }.onFailure { DebugLogger.e(it) { "isNoteDeleted onFailure" } }
        return true
    }

    /**
     * Walks rows by index up to result.count, skipping any position the cursor cannot reach or a
     * closed cursor. Each kept notebook costs two more lookups: its note count and its USN.
     * isUnSync is true when the USN is <= 0.
     */
    private fun toNotebookInfos(result: NotebookQueries.NotebookQueryResult): List<TalkAiNotebookInfo> {
        val list = mutableListOf<TalkAiNotebookInfo>()

        runCatching {
            result.cursor?.use {
                val count = result.count

                for (i in 0 until count) {
                    if (it.isClosed || !it.moveToPosition(i)) continue
                    var item = NotebookQueries.NotebookItem()
                    notebooks.readNotebookInfo(it, item, result.getRowExtra(i)).let {
                        if (it.mLockState == LockState.LOCKED.value) {
                            //私有空间不做展示
                            return@let
                        }
                        list.add(
                            TalkAiNotebookInfo(
                                guid = it.mNotebookGuid,
                                name = it.mNotebookName,
                                noteCount = notebooks.getNoteCountForNotebook(
                                    it.mNotebookGuid,
                                    it.mIsLinked,
                                    true
                                ),
                                isUnSync = notebooks.getNotebookUsn(it.mNotebookGuid, it.mIsLinked) <= 0
                            )
                        )
                    }
                }
            }
        }.onFailure { DebugLogger.e(it) { "covertQueryResultToNotebookInfo onFailure" } }
        return list
    }

    private fun queryNotesByKeyword(keyword: String?): List<TalkAiNoteInfo> {
        val list = mutableListOf<TalkAiNoteInfo>()
        runCatching {
            val builder = NoteQueryBuilder(accountManager)
            // These three selections are always applied, so inactive, deleted or restricted notes
            // never appear.
            builder.addSelection("is_active=1")
            builder.addSelection("deleted=0")
            builder.addSelection("note_restrictions=0")

            if (!keyword.isNullOrEmpty()) {
                // Doubles any double quote so the keyword stays inside the double-quoted literal.
                // a"b becomes title like "%a""b%".
                builder.addSelection("title like \"%${keyword.replace("\"", "\"\"")}%\"")
            }
            val cursor = NoteListCursor(
                AccountUtils.accountManager().account,
                1,
                NoteListCursor.SortOrder.BY_DATE_UPDATED_91,
                builder
            )
            cursor.setReverseOrder(true)
            // refresh runs the query, and count is read only after it.
            cursor.refresh()

            val count = cursor.count
            // get values from cursor
            for (i in 0 until count) {
                val noteGuid = cursor.getGuid(i)
                val title = cursor.getTitle(i)
                // Note size comes from a separate uiHelper lookup for each row, not from the list
                // cursor.
                val noteSize = accountManager.uiHelper.getNoteSize(cursor.getGuid(i))
                val hasReminder = cursor.hasReminder(i)
                val source = cursor.getSource(i)

                list.add(TalkAiNoteInfo(noteGuid, title, noteSize, hasReminder, source))
            }
            cursor.reset()
        }.onFailure { DebugLogger.e(it) { "executeQueryNotes onFailure" } }
        return list
    }


    /**
     * getColumnIndexOrThrow throws if a column is missing. That lands in the catch of
     * queryNotesByGuid and ends the loop early. The fourth constructor argument receives the dirty
     * flag here.
     */
    private fun toNoteInfo(cursor: Cursor): TalkAiNoteInfo {
        val guid = cursor.getString(cursor.getColumnIndexOrThrow("guid"))
        val title = cursor.getString(cursor.getColumnIndexOrThrow("title"))
        val size = cursor.getLong(cursor.getColumnIndexOrThrow("size"))
        val isDirty = cursor.getInt(cursor.getColumnIndexOrThrow("dirty")) != 0
        val source = cursor.getString(cursor.getColumnIndexOrThrow("source"))
        return TalkAiNoteInfo(guid, title, size, isDirty, source)
    }

    /**
     * Every failure, including a bad query or a conversion error, returns an empty list instead of
     * a partial one.
     */
    private fun queryMaterials(sql: String, args: Array<String>?): List<TalkAiMaterialInfo> {
        try {
            val cursor = accountManager.databaseHelper.readableDatabase.rawQuery(sql, args)
            val srcList = queryMaterials(cursor)
            return ArrayList<TalkAiMaterialInfo>(srcList.size).apply {
                srcList.forEach {
                    // The last argument applies the same never-synced-and-dirty rule as
                    // isMaterialNewUnsynced, and also requires the material to be active.
                    val talkAiMaterialInfo = TalkAiMaterialInfo(
                        it.materialId,
                        it.name,
                        it.fullName,
                        it.extension,
                        it.mime,
                        it.resourceSize,
                        it.resourceHash,
                        it.syncTime <= 0 && it.active && it.dirty
                    )
                    // Matching is case-insensitive and a null extension gives false. "docx" sets
                    // isWord true and isPdf false.
                    talkAiMaterialInfo.isWord = it.extension?.contains("DOC", true) ?: false
                    talkAiMaterialInfo.isPdf = it.extension?.contains("PDF", true) ?: false
                    add(talkAiMaterialInfo)
                }
            }
        } catch (th: Throwable) {
            DebugLogger.e(th) { "queryMaterial $args onFailure" }
        }
        return emptyList()
    }
}
