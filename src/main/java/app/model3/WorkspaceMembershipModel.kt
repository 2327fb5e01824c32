/*
 * Represents one workspace membership and turns it into ContentValues keyed by column name for an
 * Android database row; only guid is required and every other field may be null.
 */
package app.model3

import android.content.ContentValues
import privilege.PrivilegeLevel
import app.enums.RecipientType

data class WorkspaceMembershipModel(
    val guid: String,
    var recipientType: RecipientType?,
    var recipientId: Long?,
    var sharerUserId: Int?,
    var entityOwnerId: Int?,
    var serviceCreated: Long?,
    var serviceUpdated: Long?,
    var privilege: PrivilegeLevel?
) {
    /**
     * Always writes workspace_guid, but puts each other column only when its field is non-null, so
     * a null field is left out rather than written as NULL.
     */
    fun toContentValues(): ContentValues {
        return ContentValues().apply {
            put("workspace_guid", guid)
            // Stores the enum's integer value, not its name; privilege below does the same.
            this@WorkspaceMembershipModel.recipientType?.let { put("recipient_type", it.value) }
            this@WorkspaceMembershipModel.recipientId?.let { put("recipient_id", it) }
            this@WorkspaceMembershipModel.sharerUserId?.let { put("sharer_user_id", it) }
            this@WorkspaceMembershipModel.entityOwnerId?.let { put("entity_owner_id", it) }
            this@WorkspaceMembershipModel.serviceCreated?.let { put("service_created", it) }
            this@WorkspaceMembershipModel.serviceUpdated?.let { put("service_updated", it) }
            this@WorkspaceMembershipModel.privilege?.let { put("privilege", it.value) }
        }
    }
}
