/*
 * Holds a note record keyed by the pair guid and spaceId, with notebook and outer-user fields.
 * Records come from JSON through the Gson keys or from one of two secondary constructors. They
 * leave through toContentValues, which writes snake_case columns for non-null fields and stores
 * booleans as 1 or 0.
 */
package app.model.notes

import android.content.ContentValues
import com.google.gson.annotations.SerializedName as JsonKey

data class VelviTraNote(
    @JsonKey(value = "guid")
    internal var guid: String?,
    @JsonKey(value = "spaceNotebookGuid")
    private var spaceNotebookGuid: String?,
    @JsonKey(value = "spaceId")
    internal var spaceId: String?,
    @JsonKey(value = "hasOuterUser")
    private var hasOuterUser: Boolean?,
    @JsonKey(value = "outerUserCount")
    private var outerUserCount: Int?,
    @JsonKey(value = "isActive")
    private var isActive: Boolean?,
    @JsonKey(value = "isTombstone")
    private var isTombstone: Boolean?) : SyncRecord(isTombstone) {
    /**
     * Unlike the key-only constructors of VelviTra and VelviTraMember, this one defaults tombstone
     * to false. Pass true explicitly for a deleted note.
     */
    constructor(guid: String?, spaceId: String?, tombstone: Boolean? = false) :
            this(guid, null, spaceId, null, null, null, tombstone)

    /**
     * Full form for a live note; tombstone is fixed to false.
     */
    constructor(guid: String?, spaceNotebookGuid: String?, spaceId: String?, hasOuterUser: Boolean?,
                outerUserCount: Int?, active: Boolean?) :
            this(guid, spaceNotebookGuid, spaceId, hasOuterUser, outerUserCount, active, false)

    override fun getGuid(): String? = guid

    /**
     * Composite key of guid then spaceId; getGuid and getGuid2 both return guid alone.
     */
    override fun getGuidArray(): Array<String?>? = arrayOf(guid, spaceId)

    fun getGuid2(): String? = guid
    fun getSpaceId(): String? = spaceId

    override fun getIsActive(): Boolean? = isActive

    override fun getIsTombstone(): Boolean? = isTombstone

    /**
     * The tombstone flag is never written, and a key-only instance yields just guid and space_id.
     */
    override fun toContentValues(): ContentValues {
        val contentValues = ContentValues()
        guid?.let { contentValues.put("guid", it) }
        spaceNotebookGuid?.let { contentValues.put("space_notebook_guid", it) }
        spaceId?.let { contentValues.put("space_id", spaceId) }
        hasOuterUser?.let { contentValues.put("has_outer_user", if (it) 1 else 0) }
        outerUserCount?.let { contentValues.put("outer_user_count", it) }
        isActive?.let { contentValues.put("is_active", if (it) 1 else 0) }
        return contentValues
    }
}
