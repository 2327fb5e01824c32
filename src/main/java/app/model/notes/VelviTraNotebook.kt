/*
 * Models a notebook row that maps to both a local table and Gson JSON. fromCursor builds one from
 * a cursor row, and toContentValues turns the non-null fields back into column values. The class
 * extends SyncRecord but keeps its own isActive and isTombstone fields. Its overridden getters
 * return these fields, so the values passed to the base constructor are not what callers see.
 * Equality and hashing span all ten fields.
 */
package app.model.notes

import android.content.ContentValues
import android.database.Cursor
import com.google.gson.annotations.SerializedName as AccessibilityHelper

/**
 * Every secondary constructor ends up here. Any new field must be added to equals, hashCode,
 * toString and, if it is stored, to fromCursor and toContentValues.
 */
class VelviTraNotebook(
    @AccessibilityHelper("guid") internal var guid: String?,
    @AccessibilityHelper("name") private var name: String?,
    @AccessibilityHelper("spaceId") private var spaceId: String?,
    @AccessibilityHelper("createUserId") private var createUserId: String?,
    @AccessibilityHelper("updateUserId") private var updateUserId: String?,
    @AccessibilityHelper("createTime") private var createTime: Long?,
    @AccessibilityHelper("updateTIme") private var updateTime: Long?,
    @AccessibilityHelper("hasOuter") private var hasOuter: Boolean?,
    @AccessibilityHelper("isActive") private var isActive: Boolean?,
    @AccessibilityHelper("isTombstone") private var isTombstone: Boolean?
) : SyncRecord(isTombstone, null, 2) {

    // Only bit 2 of mask is used: when set, the notebook is marked as a tombstone.
    constructor(guid: String?, isTombstone: Boolean?, mask: Int) : this(
        guid, null, null, null, null, null, null, null, null,
        if ((mask and 2) != 0) true else null
    )

    /**
     * Used for rows read from the table: isTombstone is always false, so a notebook loaded through
     * fromCursor is never a tombstone.
     */
    constructor(
        guid: String?, name: String?, spaceId: String?, createUserId: String?, updateUserId: String?,
        createTime: Long?, updateTime: Long?, hasOuter: Boolean?, isActive: Boolean?
    ) : this(guid, name, spaceId, createUserId, updateUserId, createTime, updateTime, hasOuter, isActive, false)

    companion object {
        // Lets Java callers write VelviTraNotebook.fromCursor(cursor) without going through
        // Companion.
        @JvmStatic
        fun fromCursor(cursor: Cursor): VelviTraNotebook {
            // The cursor must already be on a row, and every named column must be in its
            // projection. Times are read with getLong, so they arrive as non-null Longs and
            // toContentValues always writes both. Any non-zero has_outer or is_active becomes
            // true.
            return VelviTraNotebook(
                cursor.getString(cursor.getColumnIndex("guid")), cursor.getString(cursor.getColumnIndex("name")),
                cursor.getString(cursor.getColumnIndex("space_id")), cursor.getString(cursor.getColumnIndex("create_user_id")),
                cursor.getString(cursor.getColumnIndex("update_user_id")), cursor.getLong(cursor.getColumnIndex("create_time")),
                cursor.getLong(cursor.getColumnIndex("update_time")), cursor.getInt(cursor.getColumnIndex("has_outer")) != 0,
                cursor.getInt(cursor.getColumnIndex("is_active")) != 0
            )
        }
    }

    override fun getGuid(): String? {
        return guid
    }

    /**
     * Always one element, and that element is null when guid is null.
     */
    override fun getGuidArray(): Array<String?> {
        return arrayOf(guid)
    }

    /**
     * Reads this class's isActive rather than the base copy, which the primary constructor filled
     * from isTombstone.
     */
    override fun getIsActive(): Boolean? {
        return isActive
    }

    override fun getIsTombstone(): Boolean? {
        return isTombstone
    }

    /**
     * A null field is left out instead of written as NULL. For example, a notebook from the
     * guid/mask constructor yields only guid. isTombstone is never written. Booleans are stored as
     * 1 or 0, which matches the non-zero check in fromCursor.
     */
    override fun toContentValues(): ContentValues {
        val contentValues = ContentValues()
        guid?.let { contentValues.put("guid", it) }
        name?.let { contentValues.put("name", it) }
        spaceId?.let { contentValues.put("space_id", it) }
        createUserId?.let { contentValues.put("create_user_id", it) }
        updateUserId?.let { contentValues.put("update_user_id", it) }
        createTime?.let { contentValues.put("create_time", it) }
        updateTime?.let { contentValues.put("update_time", it) }
        hasOuter?.let { contentValues.put("has_outer", if (it) 1 else 0) }
        isActive?.let { contentValues.put("is_active", if (it) 1 else 0) }
        return contentValues
    }

    /**
     * isTombstone is compared too, so two notebooks with the same row data but different tombstone
     * flags are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is VelviTraNotebook) {
            return false
        }
        if (guid != other.guid) {
            return false
        }
        if (name != other.name) {
            return false
        }
        if (spaceId != other.spaceId) {
            return false
        }
        if (createUserId != other.createUserId) {
            return false
        }
        if (updateUserId != other.updateUserId) {
            return false
        }
        if (createTime != other.createTime) {
            return false
        }
        if (updateTime != other.updateTime) {
            return false
        }
        if (hasOuter != other.hasOuter) {
            return false
        }
        if (isActive != other.isActive) {
            return false
        }
        if (isTombstone != other.isTombstone) {
            return false
        }
        return true
    }

    /**
     * getGuidText, getNotebookGuid and getGuid all return the same guid field.
     */
    fun getGuidText(): String? {
        return guid
    }

    fun getNotebookGuid(): String? {
        return guid
    }

    fun getName(): String? {
        return name
    }

    fun getSpaceId(): String? {
        return spaceId
    }

    /**
     * Uses the same ten fields as equals, so equal notebooks hash alike. A null field adds 0, and
     * Int overflow wraps silently.
     */
    override fun hashCode(): Int {
        var result = guid.hashCode()
        result = result * 31 + name.hashCode()
        result = result * 31 + spaceId.hashCode()
        result = result * 31 + createUserId.hashCode()
        result = result * 31 + updateUserId.hashCode()
        result = result * 31 + createTime.hashCode()
        result = result * 31 + updateTime.hashCode()
        result = result * 31 + hasOuter.hashCode()
        result = result * 31 + isActive.hashCode()
        result = result * 31 + isTombstone.hashCode()
        return result
    }

    /**
     * The updateTime value is printed under the label "updateTIme", the same spelling as its JSON
     * key.
     */
    override fun toString(): String {
        return "VelviTraNotebook(guid=" + guid + ", name=" + name + ", spaceId=" + spaceId + ", createUserId=" + createUserId + ", updateUserId=" + updateUserId + ", createTime=" + createTime + ", updateTIme=" + updateTime + ", hasOuter=" + hasOuter + ", isActive=" + isActive + ", isTombstone=" + isTombstone + ')'
    }
}
