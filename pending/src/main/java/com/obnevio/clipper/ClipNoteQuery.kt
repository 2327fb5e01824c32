/*
 * Reads notes from an account's local database and turns them into queues of full-page ClipRecord
 * entries, selected by content class and optionally by the dirty flag. The three public query
 * methods differ only in the content classes and dirty filter they pass to the shared private
 * queryNotes, which builds one SQL statement with a placeholder per class. Callers reach it
 * through the companion's single instance, and the companion's queryContentClass looks up one
 * note's content class through the account's content provider. Errors are logged rather than
 * thrown, so callers get null or the queue built so far.
 */
package com.obnevio.clipper

import com.evernote.client.Account2
import com.evernote.clipper.ClipRecord
import com.evernote.publicinterface.ProviderContract as EvernoteContract
import com.evernote.publicinterface.util.ContentClassUtil
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import java.util.LinkedList
import java.util.Queue

class ClipNoteQuery private constructor() : AnkoLogger {

    companion object {

        val instance = ClipNoteQuery()

        /**
         * Reads the notes or linked-notes table, depending on isLinked, and returns content_class
         * from the first row whose guid matches. The result is null if there is no row, the cursor
         * is null, or the query throws; that failure is logged through the query passed in.
         */
        fun queryContentClass(query: ClipNoteQuery, account: Account2, guid: String, isLinked: Boolean = false): String? {
            val uri = if (isLinked) EvernoteContract.LinkedNotes.CONTENT_URI else EvernoteContract.Notes.CONTENT_URI
            val projection = arrayOf("content_class")
            var contentClass: String? = null
            try {
                account.provider().query(uri, projection, "guid=?", arrayOf(guid), null)?.use {
                    contentClass = if (it.moveToFirst()) it.getString(it.getColumnIndex("content_class")) else null
                }
            } catch (e: Exception) {
                query.error("queryContentClassOfNote failed", e)
            }
            return contentClass
        }

    }

    fun queryAutoAbstractNotes(account: Account2): Queue<ClipRecord> {
        // Passing false keeps only rows with dirty = 0.
        return queryNotes(account, arrayOf(ContentClassUtil.AUTO_GENERATE_ABSTRACT), false)
    }

    fun queryWechatClipNotes(account: Account2): Queue<ClipRecord> {
        // Passing null adds no dirty filter, so both dirty and clean notes match.
        return queryNotes(account, arrayOf(ContentClassUtil.WECHAT_WEB_CLIP, ContentClassUtil.WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED), null)
    }

    fun queryPostWechatClipNotes(account: Account2): Queue<ClipRecord> {
        return queryNotes(account, arrayOf(ContentClassUtil.POST_WECHAT_WEB_CLIP, ContentClassUtil.POST_WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED), null)
    }

    /**
     * 查询需要剪藏的便签
     */
    private fun queryNotes(account: Account2, contentClassArr: Array<String>, dirty: Boolean?): Queue<ClipRecord> {
        val queue = LinkedList<ClipRecord>()
        try {
            val helper = account.databaseHelper
            val db = helper.readableDatabase
            val stringBuilder = StringBuilder()
            // Only notes whose note_restrictions is 0 are considered.
            stringBuilder.append("SELECT notes.guid,notes.title,notes.source_url from notes WHERE notes.note_restrictions = 0 AND ")
            stringBuilder.append("(")
            val classCount = contentClassArr.size
            // For two classes this yields "(notes.content_class = ? OR notes.content_class = ?)",
            // one placeholder per array element, because the same array supplies the bind
            // arguments.
            for (i in 0 until classCount) {
                if (i != 0) {
                    stringBuilder.append(" OR ")
                }
                stringBuilder.append("notes.content_class = ?")
            }
            stringBuilder.append(")")
            // The dirty value is appended as a literal 1 or 0 rather than as a placeholder, so the
            // placeholder count still equals contentClassArr.size.
            dirty?.let {
                stringBuilder.append(" AND notes.dirty = ")
                        .append(if (it) 1 else 0)
            }
            db.rawQuery(stringBuilder.toString(), contentClassArr).use { cursor ->
                cursor?.let {
                    if (cursor.moveToFirst()) {
                        do {
                            // Every record built here is typed as a full-page clip, whatever its
                            // content class.
                            val clipType = ClipRecord.ClipType.FULL_PAGE.dbValue
                            val guid = cursor.getString(cursor.getColumnIndex("guid"))
                            val title = cursor.getString(cursor.getColumnIndex("title"))
                            val url = cursor.getString(cursor.getColumnIndex("source_url"))
                            // Rows whose source_url is null or empty are skipped, since a record
                            // needs a URL.
                            url?.let {
                                if (url.isNotEmpty()) {
                                    queue.add(ClipRecord.create(account, title, guid, null, clipType, url, null))
                                }
                            }
                        } while (it.moveToNext())
                    }
                }
            }
        } catch (e: Exception) {
            error("queryClipNeededNotes failed", e)
        }
        return queue
    }
}
