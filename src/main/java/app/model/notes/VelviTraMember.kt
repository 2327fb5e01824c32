/*
 * Holds one membership record keyed by the pair userId and spaceId, which getGuidArray returns in
 * that order. Its two secondary constructors split deletions, with tombstone true by default and
 * only the key set, from full records, whose tombstone is always false. toContentValues writes
 * snake_case columns for non-null fields only and leaves the tombstone flag out.
 */
package app.model.notes

import android.content.ContentValues
import com.google.gson.annotations.SerializedName as JsonKey

data class VelviTraMember(
    @JsonKey(value = "userId")
    internal var userId: String?,
    @JsonKey(value = "spaceId")
    private var spaceId: String?,
    @JsonKey(value = "avatarUrl")
    internal var avatarUrl: String?,
    @JsonKey(value = "userName")
    internal var userName: String?,
    @JsonKey(value = "role")
    internal var role: Int?,
    @JsonKey(value = "joinTime")
    internal var joinTime: Long?,
    @JsonKey(value = "isActive")
    private var isActive: Boolean?,
    @JsonKey(value = "isTombstone")
    private var isTombstone: Boolean?) : SyncRecord(isTombstone) {

    /**
     * Key-only form; leaving tombstone unset marks the member as deleted.
     */
    constructor(userId: String?, spaceId: String?, tombstone: Boolean? = true) :
            this(userId, spaceId, null, null, null, null, null, tombstone)

    /**
     * Full form for a live member; tombstone is fixed to false.
     */
    constructor(userId: String?, spaceId: String?, avatarUrl: String?, userName: String?,
                role: Int?, joinTime: Long?, active: Boolean?) :
            this(userId, spaceId, avatarUrl, userName, role, joinTime, active, false)

    /**
     * Returns userId only, so two memberships of one user share this value; getGuidArray tells
     * them apart.
     */
    override fun getGuid(): String? = userId

    override fun getGuidArray(): Array<String?>? = arrayOf(userId, spaceId)

    override fun getIsActive(): Boolean? = isActive

    override fun getIsTombstone(): Boolean? = isTombstone

    fun getAvatarUrl(): String? = avatarUrl
    fun getJoinTime(): Long? = joinTime
    fun getRole(): Int? = role
    fun getUserId(): String? = userId
    fun getUserName(): String? = userName

    fun setAvatarUrl(avatarUrl: String?) {
        this.avatarUrl = avatarUrl
    }

    /**
     * isActive is stored as 1 or 0; a key-only instance yields just user_id and space_id.
     */
    override fun toContentValues(): ContentValues {
        val contentValues = ContentValues()
        userId?.let { contentValues.put("user_id", it) }
        spaceId?.let { contentValues.put("space_id", it) }
        avatarUrl?.let { contentValues.put("avatar_url", it) }
        userName?.let { contentValues.put("user_name", it) }
        role?.let { contentValues.put("role", it) }
        joinTime?.let { contentValues.put("join_time", it) }
        isActive?.let { contentValues.put("is_active", if (it) 1 else 0) }
        return contentValues
    }
}
