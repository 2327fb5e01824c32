package com.obnevio.clipper

import com.evernote.client.Account2
import com.evernote.clipper.ClipItem
import com.evernote.markup.tasks.CreatePdfTask
import com.evernote.publicinterface.ProviderContract
import com.evernote.publicinterface.util.ContentClassUtil as CommonNoteContentTypes
import org.jetbrains.anko.AnkoLogger
import java.util.LinkedList
import java.util.Queue

/**
 * Queries that scan the user's local notes for clip-able notes.
 */
object ClipNoteQueries : AnkoLogger {

    /**
     * Query the DB for active, unrestricted notes whose content_class is one of [contentClasses]
     * and that have a source URL.
     */
    private fun queryNotes(account: Account2, contentClasses: Array<String>, dirty: Boolean?): Queue<ClipItem> {
        // Failures are logged, not thrown, so callers get whatever was queued before the error,
        // possibly an empty queue.
        val clipNeededQueue = LinkedList<ClipItem>()
        val attributesUri = ProviderContract.AttributesMapTable.URI
        try {
            val query = buildQuery(contentClasses, dirty)
            // contentClasses also serves as the bind arguments. buildQuery emits one "?" per entry
            // in the same order, so the two must stay paired.
            val cursor = account.database.readableDatabase.rawQuery(query, contentClasses)
                ?: return clipNeededQueue
            cursor.use {
                if (cursor.moveToFirst()) {

                    do {
                        // FULL_PAGE stays the clip type unless the note has an ANDROID_CLIP_TYPE
                        // attribute.
                        var clipType = ClipItem.ClipType.FULL_PAGE.dbValue
                        val guid = cursor.getString(cursor.getColumnIndex("guid"))

                        // A clip type stored in the note's attributes overrides the default
                        account.notesProvider.query(
                            attributesUri, arrayOf(
                                "key", "value"
                            ), "guid=?", arrayOf(guid), null
                        )?.use { attCursor ->
                            if (attCursor.moveToFirst()) {
                                do {
                                    val key: String =
                                        attCursor.getString(attCursor.getColumnIndex("key"))
                                    val value: String =
                                        attCursor.getString(attCursor.getColumnIndex("value"))
                                    // If several attribute rows carry this key, the last one read
                                    // wins.
                                    if ("ANDROID_CLIP_TYPE" == key) {
                                        clipType = value
                                    }
                                } while (attCursor.moveToNext())
                            }
                        }
                        val title = cursor.getString(cursor.getColumnIndex("title"))
                        val sourceUrl = cursor.getString(cursor.getColumnIndex("source_url"))
                        // Notes without a source URL are dropped, even though their attribute
                        // lookup above has already run.
                        if (!sourceUrl.isNullOrEmpty()) {
                            clipNeededQueue.add(
                                ClipItem.createFromDbRow(
                                    account,
                                    title,
                                    guid,
                                    null,
                                    clipType,
                                    sourceUrl,
                                    null
                                )
                            )
                        }
                    } while (cursor.moveToNext())
                }
            }
        } catch (t: Exception) {
            CreatePdfTask.logError(this, "queryClipNeededNotes failed", t)
        }

        return clipNeededQueue
    }

    /**
     * Builds the query selecting guid, title and source_url of active, unrestricted notes
     * whose content_class matches any of [contentClasses], optionally filtered by the dirty flag.
     */
    fun buildQuery(contentClasses: Array<String>, dirty: Boolean?): String {
        // An empty array would produce "AND ()", which is invalid SQL. Inside queryNotes, the
        // resulting exception is caught and an empty queue is returned.
        require(contentClasses.isNotEmpty())
        val noteTable = "notes"
        // Two classes give "notes.content_class = ? OR notes.content_class = ?". The parentheses
        // added below keep the OR from escaping the AND chain.
        val clause = contentClasses.joinToString(" OR ") { "$noteTable.content_class = ?" }
        // Null adds no filter; true adds " AND notes.dirty = 1" and false adds " AND notes.dirty =
        // 0".
        val dirtyClause = dirty?.let { " AND $noteTable.dirty = ${if (it) 1 else 0}" }.orEmpty()
        return "SELECT " +
            "$noteTable.guid," +
            "$noteTable.title," +
            "$noteTable.source_url" +
            " FROM $noteTable" +
            " WHERE $noteTable.note_restrictions = 0" +
            " AND $noteTable.is_active = 1" +
            " AND ($clause)" +
            dirtyClause
    }

    /**
     * Queries the non-dirty notes whose abstract is generated automatically.
     */
    fun queryAutoAbstractNotes(account: Account2): Queue<ClipItem> {
        val contentTypes = arrayOf(CommonNoteContentTypes.AUTO_GENERATE_ABSTRACT)
        // False limits the scan to notes whose dirty flag is 0.
        return queryNotes(account, contentTypes, false)
    }

    /**
     * Queries the WeChat web clip notes, with or without automatic abstract.
     */
    fun queryWechatMitaNoNotes(account: Account2): Queue<ClipItem> {
        val contentTypes = arrayOf(
            CommonNoteContentTypes.WECHAT_WEB_CLIP,
            CommonNoteContentTypes.WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED
        )
        // Null applies no dirty filter, so both dirty and non-dirty notes are returned.
        return queryNotes(account, contentTypes, null)
    }

    /**
     * Query the content_class of a note
     *
     * @param account The account whose notes are queried.
     * @param guid The guid of the note to query the content_class of.
     * @param isLinkedNote Whether the note lives in a linked notebook.
     * @return The value of the content_class column, or null for any errors.
     */
    fun queryContentClassOfNote(account: Account2, guid: String?, isLinkedNote: Boolean): String? {
        val projection = arrayOf("content_class")
        // Linked-notebook notes are read through a separate URI, so the flag must match where the
        // note lives.
        val uri = if (isLinkedNote) ProviderContract.LinkedNotesContract.URI else ProviderContract.NoteDirectUris.URI
        var contentClass: String? = null
        try {
            account.notesProvider.query(
                uri, projection,
                "guid=?", arrayOf(guid), null
            )?.use { cursor ->
                contentClass = if (cursor.moveToFirst()) {
                    // Only the first matching row is read.
                    cursor.getString(cursor.getColumnIndex("content_class"))
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            CreatePdfTask.logError(this, "queryContentClassOfNote failed", e)
        }
        // Null covers no matching row, a null column and any exception.
        return contentClass
    }

    /**
     * Queries the post WeChat web clip notes, with or without automatic abstract.
     */
    fun queryPostWechatMitaNoNotes(account: Account2): Queue<ClipItem> {
        val contentTypes = arrayOf(
            CommonNoteContentTypes.POST_WECHAT_WEB_CLIP,
            CommonNoteContentTypes.POST_WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED
        )
        return queryNotes(account, contentTypes, null)
    }

    /**
     * Checks if any active notes created by the Android or iOS app clip exist
     *
     * @param account Account to look for app clip notes in
     * @return true if any app clip notes are available, false otherwise or on errors
     */
    fun hasAppClipNotes(account: Account2): Boolean {
        val rawQuery =
            "SELECT COUNT(*) FROM notes WHERE notes.is_active = 1 AND ( notes.source = 'yx.appclip.android' OR notes.source = 'yx.appclip.ios' )"
        // A null cursor, an empty result or any exception all yield false.
        return runCatching {
            account.database.readableDatabase.rawQuery(rawQuery, null)?.use { cursor ->
                cursor.moveToFirst() && cursor.getInt(0) > 0
            } ?: false
        }.getOrElse { false }
    }
}
