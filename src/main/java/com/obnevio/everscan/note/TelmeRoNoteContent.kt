/*
 * Saves scanned vocabulary text as a new note and records which vocabulary ids the note holds. As
 * a NoteSaver, its overrides supply the note body, the draft's title and source, and no tags.
 * Saving reports back through onResult. An error goes to the listener. A success notifies the
 * listener and, when a note guid is given, stores a JSON record of the comma-joined ids from
 * idsJson in note_attribs_map_data against that guid.
 */
package com.obnevio.everscan.note

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import logging3.Timber as AppLogger
import broadcast.BroadcastActions
import com.evernote.android.edam.EdamEncoder
import com.evernote.client.Account2
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.everscan.device.EverScanDeviceManager
import com.obnevio.utils.QuickNoteHelper
import app.note.model2.DataKind
import app.image.Note
import notesaver.NoteSaver
import org.json.JSONObject

class TelmeRoNoteContent(private val content: String, private val helper: VocabularyNoteComposer, private val listener: NoteUpdateListener?, private val idsJson: String) : NoteSaver() {

    override fun getSortOrder(note: Note): Int {
        return 1
    }

    override fun getContent(): String {
        // The given content is placed as is between the en-note tags, after the XML declaration
        // and the ENML doctype.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">" +
                "<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">$content</en-note>"
    }

    /**
     * A null MetaInfo leaves the draft untouched, so neither the source nor the title is set.
     */
    override fun applyDraftTitle(g1: MetaInfo?) {
        if (g1 == null) {
            return
        }
        g1.setSource(BroadcastActions.targetY)

        // A missing current device and a device with an empty name both fall back to "EverScan".
        var deviceName = EverScanDeviceManager.getCurrentDevice()?.equipmentName ?: ""
        if (deviceName.isEmpty()) {
            deviceName = "EverScan"
        }
        // All spaces are removed, so "Scan Pen" becomes "TelmeRo".
        if (deviceName.contains(" ")) {
            deviceName = deviceName.replace(" ", "")
        }
        // 找到第一个未被占用的标题
        var i = 1
        // Because result starts non-null, the loop runs at least once, and title is set on every
        // pass, so the title!! below cannot fail. For example, if "EverScan 生词 (1)" already has a
        // note and "(2)" has none, the title becomes "EverScan 生词 (2)".
        var result: String? = ""
        var title: String? = null
        while (result != null) {
            title = "$deviceName 生词 ($i)"
            result = QuickNoteHelper.findNoteGuidByTitle(title)
            i++
        }
        g1.setTitle(title!!)
    }

    override fun getTags(): List<String?>? {
        return null
    }

    override fun isFinished(): Boolean {
        return false
    }

    /**
     * A non-null s is an error message and takes precedence. Otherwise s1 is the saved note's
     * guid, and the attribute row is written only when s1 is non-null.
     */
    override fun onResult(s: String?, s1: String?, z: Boolean) {
        if (s != null) {
            helper.logDebug(s)
            listener?.onError(s)
        } else {
            listener?.onComplete()
            if (s1 != null) {
                val account = AccountUtils.defaultAccount()
                // The hex form of the content hash is used only in the debug log line below.
                val bytes = account.uiHelper.getContentHash(s1, false)
                val contentString: String = EdamEncoder.bytesToHex(bytes, false, false).toLowerCase()
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "[SCAN_PEN] - contentString=$contentString contentHash=$bytes")
                }
                // idsJson must be a JSON array of strings. Gson is given the raw ArrayList class,
                // so each element is read as Gson's default type for that JSON value.
                val uuid: ArrayList<String> = Gson().fromJson(idsJson, ArrayList<String>().javaClass) as ArrayList<String>
                val uuidsBuilder = StringBuffer()
                for (str in uuid) {
                    uuidsBuilder.append(str)
                    uuidsBuilder.append(",")
                }
                // Drops the trailing comma, so ["a","b"] gives "a,b". An empty id list gives
                // an empty key.
                if (uuidsBuilder.isNotEmpty()) uuidsBuilder.deleteCharAt(uuidsBuilder.length - 1)
                val uuidKey = uuidsBuilder
                if (AppLogger.isLoggable(3, null)) {
                    AppLogger.log(3, null, null, "[SCAN_PEN] - ScanVocabularyUtils uuidKey = $uuidKey")
                }
                // With ids ["a","b"], the stored value is {"type":1,"uuid":"a,b"}.
                val jsonObject = JSONObject()
                jsonObject.put("type", 1)
                jsonObject.put("uuid", uuidKey)
                val keyTelmero = jsonObject.toString()
                val account2: Account2 = AccountUtils.defaultAccount()
                val db: SQLiteDatabase = account2.databaseHelper.writableDatabase
                // The row links the note guid to the JSON under the key "telmero", and map_type
                // marks it as APP_DATA.
                val valueMap: ContentValues = ContentValues().apply {
                    put("key", "telmero")
                    put("value", keyTelmero)
                }.apply { put("guid", s1) }.apply { put("map_type", DataKind.APP_DATA.value) }
                db.insert("note_attribs_map_data", null, valueMap)
            }
        }
    }
}
