/*
 * saveToNote first resolves the fixed notebook, finds a note by title and reads its "telmero"
 * record. It then starts one of two drafts: a draft editor with UpdateNoteDraft to rewrite the
 * note, or a note creator with SaveNoteDraft to make a new one. Each draft callback runs after its
 * save and writes the record back. New notes get an inserted row, and rewritten notes get their
 * existing row updated. accountOf is the one source of the account for reads, hash lookups and
 * database writes, including those made from UpdateNoteDraft.
 */
package com.obnevio.everscan.material

import android.content.ContentValues
import com.obnevio.utils.QuickNoteHelper
import com.evernote.Evernote
import app.note.model2.DataKind as MapType
import com.evernote.client.Account2
import com.evernote.client.EvernoteService
import app.image.Note as ServerNote
import com.evernote.edam.util.EDAMUtil
import com.evernote.note.composer.draft.DraftCallback
import com.evernote.note.composer.draft.NoteCreator as DraftForNewNote
import com.evernote.note.composer.draft.DraftNoteEditor as DraftWithError
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfo as NoteEditor
import notesource.NoteSources
import enml.EnmlSnippetParser as TextUtil
import com.evernote.util.AccountUtils
import logging3.Timber as Logger
import org.json.JSONObject

/**
 * Saves scanned excerpt text as notes in one fixed-name notebook. Each saved note gets an app-data
 * row under key "telmero" that holds a JSON record of the note's content hash.
 */
object ScanExcerptUtil {
    /**
     * Starts a draft that creates a note in the given notebook. SaveNoteDraft supplies the title,
     * body and source, and after a successful save it inserts the hash record.
     */
    private fun saveNewNote(id: String, title: String, data: String, notebookGuid: String, hash : String, callback: FormDialogRequest){
        DraftForNewNote(Evernote.getAppContext(),null, notebookGuid, false, false,
                SaveNoteDraft(title, data, callback, id, hash), accountOf(ScanExcerptUtil)).start()
    }

    /**
     * Rewrites an existing note only when it has a title match, a "telmero" record, and a stored
     * note_hash equal to its current content hash. Every other case, including any exception
     * during the check, creates a new note.
     */
    fun saveToNote(id: String, title: String, data: String, hash: String, callback : FormDialogRequest){
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - ScanExcerptUtil.saveToNote id=$id and title=$title and data=$data")
        }
        val notebookUtil = AccountUtils.defaultAccount().notebooks()
        // The notebook is found by its fixed name. When that name is not taken, the guid comes
        // from validateNotebookName instead.
        val exitsNotebook =  notebookUtil.isNotebookNameTaken("扫描摘抄")
        val notebookGuid = if(exitsNotebook){
            notebookUtil.getNotebookGuidByName("扫描摘抄", false)
        }else{
            notebookUtil.validateNotebookName("扫描摘抄", false).guid
        }

        //1.get the note guid
        val noteGuid = QuickNoteHelper.findNoteGuidByTitle(title)
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - ScanExcerptUtil.saveToNote noteGuid=$noteGuid")
        }
        //2.get the local appData and the telmeRo appData from it
        var telmeRoAppData : String? = null
        // A title lookup that finds nothing leaves telmeRoAppData null, which sends the call to
        // the new-note branch below.
        if(!noteGuid.isNullOrEmpty()){
            // App data is read through the default account by note guid. A null map also leaves
            // the record unset.
            val appData = accountOf(ScanExcerptUtil).notes().getAppData(noteGuid, false)
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - ScanExcerptUtil.saveToNote appData.toString()$appData")
            }
            if (appData != null) {
                // Map keys are unique, so at most one "telmero" value is picked up.
                for (k in appData.keys) {
                    if (k == "telmero") {
                        telmeRoAppData = appData[k]
                    }
                }
            }
        }

        // An update is tried only when a note has both the title and a non-empty record. For
        // example, a note with the same title but no "telmero" row gets a new note beside it
        // rather than being rewritten.
        if(!noteGuid.isNullOrEmpty() && !telmeRoAppData.isNullOrEmpty()){
            //appData not empty
            try {
                //check whether the note hash stored in the appData still matches the note
                val newGuid = EvernoteService.resolveNoteGuid(accountOf(ScanExcerptUtil), noteGuid, 0)
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "[SCAN_PEN] - ScanExcerptUtil.saveToNote newGuid=$newGuid and noteGuid=$noteGuid there are the same=${noteGuid.compareTo(newGuid ?:"")==0}")
                }
                // JSONObject throws on malformed text, and the catch below turns that into a new
                // note. optString returns an empty string when note_hash is absent.
                val noteHashInAppData= JSONObject(telmeRoAppData).optString("note_hash")
                // The resolved guid is used when it is non-empty, and the same choice is made
                // again when the update starts. The hash checked and the note rewritten are
                // therefore always the same note.
                val contentHash = accountOf(ScanExcerptUtil).notes().getContentHash(if(newGuid.isNullOrEmpty()) noteGuid else newGuid, false)
                // The hex is lowercased so it compares exactly with note_hash, which both draft
                // callbacks store after the same bytesToHex and lowercase steps.
                val noteHashString = EDAMUtil.bytesToHex(contentHash,false,false).toLowerCase()
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "[SCAN_PEN] - ScanExcerptUtil.saveToNote noteHashInAppData=$noteHashInAppData and noteHashString=$noteHashString and noteHash=$contentHash")
                }
                //exist
                if(noteHashInAppData.compareTo(noteHashString) == 0){
                    // Equal hashes mean the note's content is what this code last saved, so it is
                    // rewritten in place. Any later edit changes the content hash and leads to a
                    // new note instead.
                    DraftWithError(Evernote.getAppContext(),if(newGuid.isNullOrEmpty()) noteGuid else newGuid, notebookGuid, false,
                        UpdateNoteDraft(title, callback, id, hash, data), accountOf(ScanExcerptUtil)).start()
                }else{
                   saveNewNote(id, title, data, notebookGuid, hash, callback)
                }
            }catch(e:Exception){
                // Any exception during the check, such as a bad record or a failed hash lookup,
                // falls back to creating a new note.
                e.printStackTrace()
                saveNewNote(id, title, data, notebookGuid, hash, callback)
            }
        }else{
            //appData no exist
            saveNewNote(id, title, data, notebookGuid, hash, callback)
        }
    }

    /**
     * The argument is ignored. Every call returns the current default account, so all reads and
     * writes here and in UpdateNoteDraft go through that account.
     */
    internal fun accountOf(o: ScanExcerptUtil): Account2 {
        return AccountUtils.defaultAccount()
    }

    /**
     * Adds a new "telmero" row for the guid with the app-data map type. It makes no check for an
     * existing row, so it suits only notes that have no record yet.
     */
    private fun insertAppData(o: ScanExcerptUtil, guid: String, appData: String){
        val helper  = accountOf(o).databaseHelper
        val db = helper.writableDatabase
        val values = ContentValues()
        values.put("key", "telmero")
        values.put("value", appData)
        values.put("guid",  guid)
        values.put("map_type", MapType.APP_DATA.value)

        db.insert("note_attribs_map_data", null, values)
    }

    /**
     * Touches only an existing "telmero" row for the guid. If none exists, zero rows change and
     * nothing is stored.
     */
    internal fun updateAppData(o: ScanExcerptUtil, guid: String, appData: String){
        val helper  = accountOf(o).databaseHelper
        val db = helper.writableDatabase
        val sql = "UPDATE note_attribs_map_data " +
                "SET value=? " +
                "WHERE guid=? " +
                "AND key='telmero'"
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - updateAppData sql=$sql")
        }
        // The JSON record and guid are passed as bound arguments rather than joined into the SQL
        // text, so quotes inside the JSON do not alter the statement.
        db.execSQL(sql, arrayOf<Any>(appData, guid))
    }

    /**
     * Draft callback for a new note. It supplies the body and metadata when the draft asks for
     * them, and after a successful save it records the note's content hash so a later saveToNote
     * with the same title can rewrite it.
     */
    class SaveNoteDraft(private val title: String, private val data: String, private val callback : FormDialogRequest,
                        private val id : String, private val hash : String):DraftCallback(){
        private var noteGuid : String? = null

        override fun getSourceENMLUri(): android.net.Uri? = null

        override fun getResources(): List<DraftResource>? = null

        override fun getTags(): List<String>? = null

        /**
         * The whole body is one ENML document with a single div holding data after
         * TextUtil.escapeText, so the note has no other content.
         */
        override fun getSimpleRichTextContent(): String {
            val result = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\"><div>${TextUtil.escapeText(data, true)}</div></en-note>"
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - $result")
            }
            return result
        }

        /**
         * A null editor leaves everything unset. Otherwise the source is marked as a scan excerpt,
         * and the title set here is the one saveToNote later matches by.
         */
        override fun getMetaInfo(editor: NoteEditor?) {
            if (editor == null) {
                return
            }
            editor.setSource(NoteSources.SCAN_EXCERPT)
            editor.setTitle(title)
            noteGuid = editor.guid
        }

        override fun onConflictDetection(serverNote: ServerNote?): Int {
            return 1
        }

        /**
         * A non-null error only calls onError and writes no record. On success, onSuccess fires
         * before the record is written, and a null noteGuid skips the record entirely, so that
         * note can never take the update path.
         */
        override fun onSaveFinish(error: String?, noteGuid: String?, done: Boolean) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - onSaveFinish error = $error, noteGuid = $noteGuid, done = $done")
            }
            if(error != null){
                callback.onError(error)
            }else{
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "[SCAN_PEN] - saveToNote().onSaveFinish() noteGuid=$noteGuid}")
                }
                callback.onSuccess()
                if(noteGuid != null){
                    // The hash is read after the save so it matches the content just written. As
                    // lowercase hex it becomes the baseline that saveToNote compares against,
                    // stored with the caller's id as uuid and hash as content_hash.
                    val noteHash = accountOf(ScanExcerptUtil).notes().getContentHash(noteGuid, false)
                    val noteHashString = EDAMUtil.bytesToHex(noteHash,false,false).toLowerCase()
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "[SCAN_PEN] - contentString=$noteHashString contentHash=$noteHash")
                    }
                    val json = JSONObject()
                    json.put("type",0)
                    json.put("uuid",id)
                    json.put("content_hash",hash)
                    json.put("note_hash",noteHashString)
                    // This is an insert rather than updateAppData, because a new note has no
                    // "telmero" row to update.
                    insertAppData(ScanExcerptUtil,noteGuid, json.toString())
                }
            }
        }
    }
}
