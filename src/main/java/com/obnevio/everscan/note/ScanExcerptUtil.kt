/*
 * Saves scanned excerpt text into a note in the "扫描摘抄" notebook. saveToNote looks up an existing
 * note by title and reads its "telmero" appdata JSON. When the stored note_hash equals the note's
 * current content hash, it edits that note through DraftNoteEditor and PenNoteUpdater. In every
 * other case, including any exception on that path, it creates a new note through NoteCreator and
 * ScanExcerptNoteCallback. After a successful create, that callback stores the appdata JSON (type,
 * uuid, content_hash, note_hash) that the next saveToNote call checks.
 */
package com.obnevio.everscan.note

import android.content.ContentValues
import com.evernote.Evernote
import com.evernote.android.edam.EdamEncoder
import com.evernote.client.Account2
import com.evernote.client.EvernoteService
import com.evernote.note.composer.draft.DraftNoteEditor
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.draft.NoteCreator
import com.evernote.util.AccountUtils
import com.obnevio.utils.QuickNoteHelper
import enml.EnmlSnippetParser
import logging3.Timber as AppLogger
import app.note.model2.DataKind
import app.image.Note
import notesave.NoteSaveCallback
import notesource.NoteSources
import org.json.JSONObject

object ScanExcerptUtil {

    /**
     * Every database and UI-helper access in this object goes through the default account.
     */
    internal fun getAccount(): Account2 {
        return AccountUtils.defaultAccount()
    }

    /**
     * 增加appdata
     * @param guid
     * @param value
     */
    private fun insertAppData(guid: String, value: String) {
        val sqLiteDatabase = getAccount().databaseHelper.writableDatabase
        val values = ContentValues()
        // The key "telmero" is what saveToNote looks up and what updateAppData matches on.
        values.put("key", "telmero")
        values.put("value", value)
        values.put("guid", guid)
        // map_type tags the row as APP_DATA, next to the fixed key.
        values.put("map_type", DataKind.APP_DATA.value)
        sqLiteDatabase.insert("note_attribs_map_data", null, values)
    }

    /**
     * 更新appdata
     * @param guid
     */
    internal fun updateAppData(guid: String, value: String) {
        val sqLiteDatabase = getAccount().databaseHelper.writableDatabase
        // Uses bound parameters for value and guid; if no matching row exists, the UPDATE changes
        // nothing and adds no row.
        val sql = "UPDATE note_attribs_map_data SET value=? WHERE guid=? AND key='telmero'"
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "[SCAN_PEN] - updateAppData sql=$sql")
        }
        sqLiteDatabase.execSQL(sql, arrayOf<Any>(value, guid))
    }

    /**
     * 保存到新笔记
     * @param id 作为标识存储于AppData中
     * @param data 需要保存的摘抄内容
     */
    private fun createNewNote(id: String, title: String, data: String, notebookGuid: String, contentHash: String, callback: NoteUpdateListener) {
        // contentHash is stored as "content_hash" in the appdata; saveToNote passes its own guid
        // argument here.
        val context = Evernote.getAppContext()
        val noteCallback = ScanExcerptNoteCallback(title, data, callback, id, contentHash)
        val account = getAccount()
        val newNoteCreator = NoteCreator(context, null, notebookGuid, false, false, noteCallback, account)
        newNoteCreator.saveDone()
    }

    fun saveToNote(id: String, title: String, data: String, guid: String, callback: NoteUpdateListener) {
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "[SCAN_PEN] - ScanExcerptUtil.saveToNote id=$id and title=$title and data=$data")
        }
        val provider = AccountUtils.defaultAccount().notebooks()
        // Same lookup-or-create rule for the notebook as the audio transcript note uses.
        val nbGuid = if (!provider.isNotebookNameTaken("扫描摘抄")) {
            provider.validateNotebookName("扫描摘抄", false).guid
        } else {
            provider.getNotebookGuidByName("扫描摘抄", false)
        }
        // The note is found by title. It is reused only if it also has a "telmero" appdata entry.
        val noteGuid = QuickNoteHelper.findNoteGuidByTitle(title)
        if (AppLogger.isLoggable(3, null)) {
            AppLogger.log(3, null, null, "[SCAN_PEN] - ScanExcerptUtil.saveToNote noteGuid=$noteGuid")
        }
        // appData stays null when no note has this title, which forces the new-note path.
        var appData: MutableMap<String?, String?>? = null
        if (!noteGuid.isNullOrEmpty()) {
            appData = getAccount().getUiHelper().getAppData(noteGuid, false)
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "[SCAN_PEN] - ScanExcerptUtil.saveToNote appData.toString()$appData")
            }
        }
        // json stays null when the note has no "telmero" key.
        var json: String? = null
        appData?.let { map ->
            map.keys.forEach { key ->
                if (key == "telmero") {
                    // Only the "telmero" entry is used. Other appdata keys are ignored.
                    json = map.getValue(key)
                }
            }
        }
        if (!noteGuid.isNullOrEmpty() && !json.isNullOrEmpty()) {
            try {
                // The guid may be remapped; when the lookup returns null or empty, the guid found
                // by title is kept.
                val newGuid = EvernoteService.getUpdatedGuid(getAccount(), noteGuid, 0)
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(
                        3, null, null, "[SCAN_PEN] - ScanExcerptUtil.saveToNote newGuid=" + newGuid
                                + " and noteGuid=" + noteGuid + " there are the same=" + (noteGuid.compareTo(newGuid ?: "") == 0)
                    )
                }
                val realGuid = if (newGuid.isNullOrEmpty()) noteGuid else newGuid

                // A malformed JSON string throws here and is caught below, so a new note is
                // created. optString gives "" when note_hash is missing.
                val appDateJson = JSONObject(json as String)
                val noteHashInAppData = appDateJson.optString("note_hash")
                val noteHash = getAccount().getUiHelper().getNoteContentHash(realGuid, false)
                // Lowercased hex, the same form onSaveFinish stores, so equal hashes compare as
                // equal strings.
                val noteHashString = EdamEncoder.bytesToHex(noteHash, false, false).lowercase()
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "[SCAN_PEN] - ScanExcerptUtil.saveToNote noteHashInAppData=$noteHashInAppData and noteHashString=$noteHashString and noteHash=$noteHash")
                }

                // Any edit to the note since the appdata was written changes its content hash, so
                // this test decides between editing the note and creating a new one.
                if (noteHashInAppData.compareTo(noteHashString) == 0) {
                    //appdata中保存的笔记hash与当前笔记一致，更新原笔记而不新建
                    val context = Evernote.getAppContext()
                    // The editor opens the remapped guid but places the note in the excerpt
                    // notebook found above.
                    val updateCallback = PenNoteUpdater(title, callback, id, guid, data)
                    val account = getAccount()
                    val noteEditor = DraftNoteEditor(context, realGuid, nbGuid, false, updateCallback, account)
                    noteEditor.saveDone()
                } else {
                    //笔记hash已变化，需要新建一个笔记
                    createNewNote(id, title, data, nbGuid, guid, callback)
                }
            } catch (e: Exception) {
                // Any failure while remapping, parsing or hashing, or while starting the edit,
                // falls back to creating a new note.
                e.printStackTrace()
                createNewNote(id, title, data, nbGuid, guid, callback)
            }
        } else {
            //没有找到带摘抄记录的笔记，需要新建一个笔记
            createNewNote(id, title, data, nbGuid, guid, callback)
        }
    }

    /**
     * Supplies the new note's ENML, title and source, and records the excerpt appdata once the
     * save succeeds.
     */
    class ScanExcerptNoteCallback(val title: String, val content: String, val listener: NoteUpdateListener, private val uuid: String, private val contentHash: String) : NoteSaveCallback() {

        /**
         * Every note created through this callback uses save mode 1.
         */
        override fun getSaveMode(note: Note?): Int {
            return 1
        }

        override fun onSaveFinish(error: String?, noteGuid: String?, done: Boolean) {
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "[SCAN_PEN] - onSaveFinish error = $error, noteGuid = $noteGuid, done = $done")
            }
            if (error != null) {
                // On error the listener hears only onError, and no appdata row is written.
                listener.onError(error)
                return
            }
            if (AppLogger.isLoggable(3, null)) {
                AppLogger.log(3, null, null, "[SCAN_PEN] - saveToNote().onSaveFinish() noteGuid=$noteGuid}")
            }
            // The listener is told about completion before the appdata row is inserted.
            listener.onComplete()
            if (noteGuid != null) {
                // The hash is taken after the save, so it matches the note as created; saveToNote
                // compares against this value later.
                val noteContentHash = getAccount().getUiHelper().getNoteContentHash(noteGuid, false)
                val noteHashString = EdamEncoder.bytesToHex(noteContentHash, false, false).lowercase()
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "[SCAN_PEN] - contentString=$noteHashString contentHash=$noteContentHash")
                }
                val json = JSONObject().apply {
                    put("type", 0)
                    put("uuid", uuid)
                    put("content_hash", contentHash)
                    // Same key that saveToNote reads back and compares.
                    put("note_hash", noteHashString)
                }
                val appData = json.toString()
                insertAppData(noteGuid, appData)
            }
        }

        override fun getEnmlContent(): String {
            return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note " +
                    "style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">" +
                    "<div>" + EnmlSnippetParser.escapeText(content, true) + "</div>" +
                    "</en-note>").also {
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "[SCAN_PEN] - $it")
                }
            }
        }

        override fun fillMetaInfo(metaInfo: MetaInfo?) {
            // A null MetaInfo leaves source and title unset.
            if (metaInfo == null) return
            metaInfo.setSource(NoteSources.SCAN_EXCERPT)
            metaInfo.setTitle(title)
        }
    }
}
