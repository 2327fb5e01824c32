/*
 * Supplies the content, title and save handling for one vocabulary note built by
 * ScanVocabularyUtils. The body is wrapped in an ENML en-note document, and no resources, tags or
 * source URI are given. The title is a name based on the device plus the first unused counter.
 * After a successful save the draft reports to the listener, then records the scanned ids against
 * the new note in the account database.
 */
package com.obnevio.everscan.material

import android.content.ContentValues
import com.obnevio.utils.QuickNoteHelper
import app.note.model2.DataKind as MapType
import com.evernote.edam.util.EDAMUtil
import com.evernote.note.composer.draft.DraftCallback as BaseNoteDraft
import com.evernote.note.composer.draft.MetaInfo as DraftConfigurator
import com.evernote.note.composer.draft.DraftResource
import broadcast.BroadcastActions
import app.image.Note
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.everscan.device.EverScanDeviceManager
import logging3.Timber as Logger
import org.json.JSONObject

internal class VocabularyNoteDraft(private val utils: ScanVocabularyUtils, private val noteBody: String, private val callback: ScanSaveListener, private val ids: String) : BaseNoteDraft() {

    override fun getSourceENMLUri(): android.net.Uri? = null

    override fun getResources(): List<DraftResource>? = null

    override fun getSimpleRichTextContent(): String {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">" + noteBody + "</en-note>"
    }

    /**
     * The title prefix is the current device's name with its spaces removed, or the fixed fallback
     * when there is no device or its name is empty. A device named "Scan Pen" gives the prefix
     * "ScanPen".
     */
    override fun getMetaInfo(changeset: DraftConfigurator?) {
        if (changeset == null) {
            return
        }
        changeset.setSource(BroadcastActions.targetY)
        val deviceName = EverScanDeviceManager.getCurrentDevice()?.equipmentName ?: ""
        var defaultTitle = if (deviceName.isNullOrEmpty()) "EverScan" else deviceName
        if (defaultTitle.contains(" ")) {
            defaultTitle = defaultTitle.replace(" ", "")
        }
        var title: String?
        var i = 1
        var noteGuid: String? = ""
        // Counts up until a title is found that no existing note uses
        do {
            title = "$defaultTitle 生词 ($i)"
            // If notes already use counters 1 and 2, the loop runs three times and the title ends
            // in (3). The loop stops only when the lookup returns null.
            noteGuid = QuickNoteHelper.findNoteGuidByTitle(title)
            i++
        } while (noteGuid != null)
        changeset.setTitle(title)
    }

    override fun onConflictDetection(listener: Note?): Int {
        return 1
    }

    override fun getTags(): List<String>? {
        return null
    }

    /**
     * On an error, the code logs it, sends it to onError and stores nothing. On success the
     * listener is told before the hash lookup and the database insert, so it has already been
     * notified if those later steps throw.
     */
    override fun onSaveFinish(errorCode: String?, guid: String?, isCreation: Boolean) {
        if (errorCode != null) {
            utils.logDebug(errorCode)
            callback.onError(errorCode)
            return
        }
        callback.onSuccess()
        // With no guid, no telmero attribute row is written.
        if (guid == null) {
            return
        }
        val account = AccountUtils.defaultAccount()
        val noteStore = account.notes()
        // The content hash is turned into lower-case hex only for the debug log.
        val contentHash = noteStore.getNoteContentHash(guid, false)
        val contentString = EDAMUtil.bytesToHex(contentHash, false, false).toLowerCase()
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - " + "contentString=" + contentString + " contentHash=" + contentHash)
        }

        // ids must be a JSON array. Gson returns its elements as a list, which is cast to strings
        // and joined.
        val uuidList = Gson().fromJson(ids, ArrayList::class.java) as ArrayList<String>
        val uuidKey = StringBuffer()
        for (uuid in uuidList) {
            uuidKey.append(uuid)
            uuidKey.append(",")
        }
        // Drops the trailing comma, so ["a","b"] gives "a,b". An empty array leaves the buffer
        // empty, and an empty uuid is stored.
        if (uuidKey.isNotEmpty()) uuidKey.deleteCharAt(uuidKey.length - 1)
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - " + "ScanVocabularyUtils uuidKey = " + uuidKey)
        }

        // The stored value looks like {"type":1,"uuid":"a,b"}.
        val jsonValue = JSONObject()
        jsonValue.put("type", 1)
        jsonValue.put("uuid", uuidKey)

        val dbh = account.databaseHelper
        val db = dbh.writableDatabase
        val notesAttributeData = ContentValues()
        notesAttributeData.put("key", "telmero")
        notesAttributeData.put("value", jsonValue.toString())
        notesAttributeData.put("guid", guid)
        notesAttributeData.put("map_type", MapType.APP_DATA.value)
        // One app-data row per saved note, keyed by the note guid under the key "telmero".
        db.insert("note_attribs_map_data", null, notesAttributeData);
    }

    fun isEncrypted(): Boolean {
        return false
    }
}
