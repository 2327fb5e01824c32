/*
 * Reads and writes the marker app data of a note, and finds the active marker note. On read,
 * getNoteAppDataJson fetches the stored string under key "obnevio.marker", parseAppData
 * Base64-decodes it and parses the JSON into CyriLinAppData, and getNoteAppData and getNoteCover
 * build on that chain. On write, saveNoteAppData serializes the data, updateAppDataValue
 * Base64-encodes it and updates the matching row, and markNoteDirty flags the note row as dirty.
 * The lookup, read and write methods catch their own exceptions, log them, and return null, an
 * empty string or default data instead of throwing.
 */
package app.cyrilin

import androidx.core.content.contentValuesOf
import broadcast.ContentClass
import com.evernote.client.Account2
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NoteQueryBuilder
import com.evernote.util.AccountUtils
import com.evernote.util.Base64Util
import com.evernote.util.LocaleUtils2
import com.obnevio.cyrilin.core.MarkerOfflineAndOnlineDataController
import com.obnevio.cyrilin.note.model.CyriLinAppData
import com.obnevio.utils.GsonUtils
import java.text.SimpleDateFormat

object CyriLinRepository {

    /**
     * One formatter instance is shared by formatTimestamp and getDateFormat, with its locale taken
     * from LocaleUtils2 when the object is initialised.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LocaleUtils2.getLocale())

    @JvmStatic
    fun formatTimestamp(timestamp: Long): String {
        // DateFormat.format(Object) accepts a Number, so the Long is read as epoch milliseconds;
        // any formatting exception yields an empty string and is not logged.
        return runCatching {
            dateFormat.format(timestamp)
        }.getOrNull() ?: ""
    }

    @JvmStatic
    private fun buildActiveNoteQuery(fromSSCBook: Boolean, bookNoteGuid: String): NoteQueryBuilder {
        val queryBuilder = NoteQueryBuilder(AccountUtils.accountManager().getAccount())
        queryBuilder.setContentClasses(ContentClass.MARKER)
        queryBuilder.addSelection("is_active=1")
        queryBuilder.addSelection("conflict_guid is NULL")
        queryBuilder.addSelection("deleted=0")
        queryBuilder.addSelection("note_restrictions=0")
        // In the SSC case bookNoteGuid is ignored; otherwise each quote is doubled, so a guid of
        // a'b becomes 'a''b' in the clause.
        if (fromSSCBook) {
            queryBuilder.addSelection("source = 'obnevio.marker.ssc'")
        } else {
            // 转义单引号，避免拼接的查询条件被篡改
            queryBuilder.addSelection("guid = '${bookNoteGuid.replace("'", "''")}'")
        }
        return queryBuilder
    }

    @JvmStatic
    fun getActiveMakerNoteGuid(fromSSCBook: Boolean, bookNoteGuid: String): String? {
        return kotlin.runCatching {
            val cursor =
                NoteListCursor(
                    AccountUtils.accountManager().getAccount(),
                    1,
                    NoteListCursor.SortOrder.BY_DATE_CREATED_91,
                    buildActiveNoteQuery(fromSSCBook, bookNoteGuid)
                )
            // The cursor must be refreshed before count is read, or the count does not reflect the
            // query.
            cursor.refresh()
            val noteGuid = if (cursor.count > 0) {
                cursor.getSectionName(0)
            } else {
                null
            }
            cursor.reset()
            noteGuid
        }.onFailure {
            logging3.Timber.e(it) { "getActiveMakerNoteGuid onFailure" }
        }.getOrNull()
    }

    @JvmStatic
    fun parseAppData(json: String?): CyriLinAppData? {
        return runCatching {
            if (json.isNullOrEmpty()) {
                null
            } else {
                GsonUtils.fromJson(
                    Base64Util.decodeBase64(json) ?: "",
                    CyriLinAppData::class.java
                )
            }
        }.onFailure {
            logging3.Timber.e(it) { "获取书籍AppData from json异常" }
        }.getOrNull()
    }

    @JvmStatic
    fun Account2.getNoteCover(noteGuid: String, isLinked: Boolean): String {
        return runCatching {
            getNoteAppData(noteGuid, isLinked).cover
        }.onFailure {
            logging3.Timber.e(it) { "获取书籍封面异常" }
        }.getOrNull() ?: ""
    }

    /**
     * Never null: falls back to CyriLinAppData.defaultData() on failure or missing data.
     */
    @JvmStatic
    fun Account2.getNoteAppData(noteGuid: String, isLinked: Boolean): CyriLinAppData {
        // parseAppData returns null for the empty string that getNoteAppDataJson gives on failure,
        // so a missing or unreadable value also ends in the default data.
        return runCatching {
            parseAppData(getNoteAppDataJson(noteGuid, isLinked))
        }.onFailure {
            logging3.Timber.e(it) { "获取书籍AppData异常" }
        }.getOrNull() ?: CyriLinAppData.defaultData()
    }

    @JvmStatic
    fun Account2.getNoteAppDataJson(noteGuid: String, isLinked: Boolean): String {
        return runCatching {
            getUiHelper().getAppDataValue(noteGuid, "obnevio.marker", isLinked)
        }.onFailure {
            logging3.Timber.e(it) { "获取书籍AppData json异常" }
        }.getOrNull() ?: ""
    }

    @JvmStatic
    fun getDateFormat(): SimpleDateFormat {
        return dateFormat
    }

    @JvmStatic
    fun isMakerEnabled(): Boolean {
        return MarkerOfflineAndOnlineDataController.syncStateFlow.value.let {
            //同步已开启，单条或整本同步已开启
            it.isSyncing && (it.isExcerptSyncing || it.isBookSyncing)
        }
    }

    @JvmStatic
    fun isMakerKey(contentClass: ContentClass): Boolean {
        return contentClass.contentClass.contains("obnevio.marker")
    }


    @JvmStatic
    fun saveNoteAppData(
         account: Account2,
        noteGuid: String, isLinked: Boolean, appData: CyriLinAppData
    ) {
        runCatching {
            updateAppDataValue(account,noteGuid, isLinked, appData.toJson())
        }.onFailure {
            logging3.Timber.e(it) { "更新笔记AppData异常=$noteGuid" }
        }
    }

    @JvmStatic
    private fun updateAppDataValue(
         account: Account2,
        noteGuid: String,
        isLinked: Boolean,
        appDataValue: String
    ) {
        val value = Base64Util.encodeBase64(appDataValue)
        runCatching {
            // isLinked selects the linked-note or the regular app-data table; both use the same
            // guid and key filter.
            val result = if (isLinked) {
                account.getTimeProvider()
                    .update(
                        ProviderContract.LinkedNoteAppData.CONTENT_URI,
                        contentValuesOf(
                            "value" to value
                        ),
                        "guid =? AND key=?",
                        arrayOf(noteGuid, "obnevio.marker")
                    )
            } else {
                account.getTimeProvider()
                    .update(
                        ProviderContract.NoteAppData.CONTENT_URI,
                        contentValuesOf(
                            "value" to value
                        ),
                        "guid =? AND key=?",
                        arrayOf(noteGuid, "obnevio.marker")
                    )
            }
            logging3.Timber.i { "更新笔记AppData${if (result > 0) "成功" else "失败"}=$appDataValue" }
        }.onFailure {
            logging3.Timber.e(it) { "更新笔记AppData异常=$noteGuid" }
        }
    }

    /**
     * 标记dity
     */
    @JvmStatic
    fun markNoteDirty(account: Account2,  noteGuid: String, isLikedNote: Boolean) {
        runCatching {
            val result = if (isLikedNote) {
                account.getTimeProvider()
                    .update(
                        ProviderContract.LinkedNotesContract.CONTENT_URI,
                        contentValuesOf(
                            "dirty" to true
                        ),
                        "guid =? ",
                        arrayOf(noteGuid)
                    )
            } else {
                account.getTimeProvider()
                    .update(
                        ProviderContract.NoteDirectUris.CONTENT_URI,
                        contentValuesOf(
                            "dirty" to true
                        ),
                        "guid =? ",
                        arrayOf(noteGuid)
                    )
            }


            logging3.Timber.i { "更新笔记dirty${if (result > 0) "成功" else "失败"}=$noteGuid" }
        }.onFailure {
            logging3.Timber.e(it) { "更新笔记dirty异常=$noteGuid" }
        }
    }
}
