/*
 * Maps one record between three forms: JSON through the Gson keys, a database row read by
 * fromCursor, and ContentValues written by toContentValues. Column names in both directions are
 * snake_case except shardId, and booleans are stored as the integers 1 or 0. The tombstone flag is
 * passed to SyncRecord but is never written to ContentValues, and every record read from a cursor
 * is non-tombstoned. An instance built with the secondary constructor carries only the key and the
 * tombstone flag.
 */
package app.model.notes

import android.content.ContentValues
import android.database.Cursor
import com.google.gson.annotations.SerializedName as JsonKey

data class VelviTra(
    @JsonKey(value = "guid")
    private var guid: String?,
    @JsonKey(value = "name")
    private var name: String?,
    @JsonKey(value = "joinPermission")
    private var joinPermission: Int?,
    @JsonKey(value = "ownerUserId")
    private var ownerUserId: String?,
    @JsonKey(value = "ownerUserName")
    private var ownerUserName: String?,
    @JsonKey(value = "updateUserId")
    private var updateUserId: String?,
    @JsonKey(value = "updateUserName")
    private var updateUserName: String?,
    @JsonKey(value = "createTime")
    private var createTime: Long?,
    @JsonKey(value = "updateTime")
    private var updateTime: Long?,
    @JsonKey(value = "isSharing")
    private var isSharing: Boolean?,
    @JsonKey(value = "noteCount")
    private var noteCount: Int?,
    @JsonKey(value = "isActive")
    private var isActive: Boolean?,
    @JsonKey(value = "isTombstone")
    private var isTombstone: Boolean?,
    @JsonKey(value = "shardId")
    private var shardId: String?) : SyncRecord(isTombstone) {

    /**
     * Builds a key-only record with every other field null; tombstone defaults to true, so
     * VelviTra(guid) marks a deletion, and toContentValues on it yields only the guid column.
     */
    constructor(guid: String?, tombstone: Boolean? = true) :
            this(guid, null, null, null,
                null, null, null, null, null, null, null, null, tombstone, null)
    companion object{
        @JvmStatic
        fun fromCursor(cursor: Cursor): VelviTra {
            val guid = cursor.getString(cursor.getColumnIndex("guid"))
            val name = cursor.getString(cursor.getColumnIndex("name"))
            val joinPermission = cursor.getInt(cursor.getColumnIndex("join_permission"))
            val ownerUserId = cursor.getString(cursor.getColumnIndex("owner_user_id"))
            val ownerUserName: String? = cursor.getString(cursor.getColumnIndex("owner_user_name"))
            val updateUserId: String? = cursor.getString(cursor.getColumnIndex("update_user_id"))
            val updateUserName: String? = cursor.getString(cursor.getColumnIndex("update_user_name"))
            val createTime = cursor.getLong(cursor.getColumnIndex("create_time"))
            val updateTime = cursor.getLong(cursor.getColumnIndex("update_time"))
            val isSharing = cursor.getInt(cursor.getColumnIndex("is_sharing")) != 0
            val noteCount = cursor.getInt(cursor.getColumnIndex("note_count"))
            val isActive = cursor.getInt(cursor.getColumnIndex("is_active")) != 0
            val shardId = cursor.getString(cursor.getColumnIndex("shardId"))
            return VelviTra(guid, name, joinPermission, ownerUserId, ownerUserName,
                updateUserId, updateUserName, createTime, updateTime, isSharing,
                noteCount, isActive, false, shardId)
        }
    }
    override fun getGuid(): String? = guid

    override fun getIsActive(): Boolean? = isActive

    override fun getIsTombstone(): Boolean? = isTombstone

    /**
     * Single-element array, since this record is keyed by guid alone.
     */
    override fun getGuidArray(): Array<String?>? = arrayOf(guid)

    fun getPrimaryGuid(): String? = guid
    fun getGuidValue()= guid
    fun getNameValue() = name

    /**
     * Only non-null fields are put, so a key-only instance produces a single guid entry, and an
     * update with these values leaves the other columns as they are. isTombstone is not among the
     * written columns.
     */
    override fun toContentValues(): ContentValues {
        val contentValues = ContentValues()
        guid?.let { contentValues.put("guid", it) }
        name?.let { contentValues.put("name", it) }
        joinPermission?.let { contentValues.put("join_permission", it) }
        ownerUserId?.let {
            contentValues.put("owner_user_id", ownerUserId)
        }
        ownerUserName?.let {
            contentValues.put("owner_user_name", ownerUserName)
        }
        updateUserId?.let {
            contentValues.put("update_user_id", updateUserId)
        }
        updateUserName?.let {
            contentValues.put("update_user_name", updateUserName)
        }
        createTime?.let {
            contentValues.put("create_time", createTime)
        }
        updateTime?.let {
            contentValues.put("update_time", updateTime)
        }
        // Stored as 1 for true and 0 for false, matching the != 0 check in fromCursor.
        isSharing?.let {
            contentValues.put("is_sharing", if (it) 1 else 0)
        }
        noteCount?.let {
            contentValues.put("note_count", noteCount)
        }
        isActive?.let {
            contentValues.put("is_active", if (it) 1 else 0)
        }
        shardId?.let {
            contentValues.put("shardId", shardId)
        }
        return contentValues
    }
}
