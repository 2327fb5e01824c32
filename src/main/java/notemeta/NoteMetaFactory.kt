package notemeta

import broadcast.ContentClass
import com.evernote.client.Account2
import com.evernote.client.SyncService
import com.evernote.note.composer.draft.MetaInfo
import notestate.NoteFlags

/**
 * Reads the meta info of a stored note (its row in the notes, or linked notes, table) into a
 * MetaInfo: title, notebook, usn, dates, content length and hash, source, content class, state,
 * service level and app data.
 */
object NoteMetaFactory {

    /** The meta info of the stored note guid (without a guid: the blank meta info of a new note). */
    @JvmStatic
    fun loadMetaInfo(account: Account2, guid: String?, linked: Boolean): MetaInfo {
        val meta = MetaInfo()
        meta.setUserId(account)
        if (guid != null) {
            meta.setGuid(guid)
            fill(account, meta, linked)
        }
        return meta
    }

    /** Puts the stored values of the note meta.guid into meta. */
    @JvmStatic
    fun fill(account: Account2, meta: MetaInfo, linked: Boolean) {
        val helper = account.uiHelper
        val guid = meta.getGuid()
        meta.setNotebook(helper.getNotebookGuid(guid, linked), linked)
        helper.getNoteTitle(guid, linked)?.let { meta.setTitle(it) }
        meta.setUsn(helper.getNoteUsn(guid, linked))
        meta.setUpdated(helper.getLastUpdateTime(guid, linked))
        meta.setContentLength(helper.getContentLength(guid, linked))
        helper.getContentHash(guid, linked)?.let { meta.setContentHash(it) }
        helper.getNoteSource(guid, linked)?.let { meta.setSource(it) }
        helper.getNoteSourceUrl(guid, linked)?.let { meta.setSourceUrl(it) }
        helper.getSourceApp(guid, linked)?.let { meta.setSourceApplication(it) }
        meta.setContentClass(ContentClass.of(helper.getContentClass(guid, linked)))
        meta.setNoteStateMask(helper.getStateMask(guid, linked))
        helper.getHighestServiceLevel(guid, linked)?.let { meta.setHighestServiceLevel(it) }
        meta.clearAppData()
        meta.putAllAppData(helper.getAppData(guid, linked))
    }

    /**
     * Marks the note locked by an open draft in its stored state mask (and in meta when
     * updateMeta); with forceSync a sync is requested so the change goes up at once.
     */
    @JvmStatic
    fun markNoteLocked(account: Account2, guid: String, linked: Boolean, forceSync: Boolean, meta: MetaInfo,
                       updateMeta: Boolean) {
        account.uiHelper.updateNoteStatus(guid, linked, NoteFlags.LOCKED, 0)
        if (updateMeta) {
            meta.setNoteStateMask(meta.getNoteStateMask() or NoteFlags.LOCKED)
        }
        if (forceSync) {
            SyncService.requestSync(account)
        }
    }
}
