/*
 * Room entity for one row of the workspaces_membership table, linking a workspace to a recipient
 * together with an optional sharer, owner, service timestamps, privilege and manage restrictions.
 * A row is identified by workspace GUID, recipient type and recipient ID together. Instances also
 * cross Android component boundaries as Parcelables: writeToParcel flattens the nine fields in a
 * fixed order and MembershipCreator reads them back in that same order, so the two must always
 * change together. Equality, hashing and toString all cover every field.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import privilege.PrivilegeLevel
import app.enums.RecipientType

/**
 * The primaryKeys strings repeat the companion's column names as literals, so renaming one of
 * those constants means editing this list as well.
 */
@Entity(
    tableName = "workspaces_membership",
    primaryKeys = ["workspace_guid", "recipient_type", "recipient_id"])
class WorkspaceMembership(
    @ColumnInfo(name = WorkspaceMembership.WORKSPACE_GUID) private val workspaceGuid: String,
    @ColumnInfo(name = WorkspaceMembership.RECIPIENT_TYPE) private val recipientType: RecipientType,
    @ColumnInfo(name = WorkspaceMembership.RECIPIENT_ID) private val recipientId: Int,
    @ColumnInfo(name = WorkspaceMembership.SHARER_USER_ID) private val sharerUserId: Int?,
    @ColumnInfo(name = WorkspaceMembership.ENTITY_OWNER_ID) private val entityOwnerId: Int?,
    @ColumnInfo(name = WorkspaceMembership.SERVICE_CREATED_AT) private val serviceCreatedAtTimestamp: Long?,
    @ColumnInfo(name = WorkspaceMembership.SERVICE_UPDATED_AT) private val serviceUpdatedAtTimestamp: Long?,
    private val privilege: PrivilegeLevel?,
    @ColumnInfo(name = WorkspaceMembership.RESTRICTIONS_FOR_MANAGE) private val restrictionsForManage: Long?,

    ) : Parcelable {
    companion object {
        private const val WORKSPACE_GUID = "workspace_guid"
        private const val RECIPIENT_TYPE = "recipient_type"
        private const val RECIPIENT_ID = "recipient_id"
        private const val SHARER_USER_ID = "sharer_user_id"
        private const val ENTITY_OWNER_ID = "entity_owner_id"
        /**
         * The stored column is service_created, without the _at suffix the constant and property
         * carry; the same holds for service_updated.
         */
        private const val SERVICE_CREATED_AT = "service_created"
        private const val SERVICE_UPDATED_AT = "service_updated"
        private const val RESTRICTIONS_FOR_MANAGE = "restrictions_for_manage"

        @JvmField
        val CREATOR: Parcelable.Creator<WorkspaceMembership> = MembershipCreator()
    }

    class MembershipCreator : Parcelable.Creator<WorkspaceMembership> {
        override fun createFromParcel(parcel: Parcel): WorkspaceMembership {
            // Each nullable field is preceded by an int flag: 0 means null and nothing more is
            // read for it, anything else means the value follows. For example a sharer ID of 42
            // arrives as 1 then 42, a null one as just 0. Enums come back by name through valueOf,
            // which throws if the name is not a current constant; a null GUID or recipient type
            // string fails the !! check.
            return WorkspaceMembership(
                parcel.readString()!!,
                RecipientType.valueOf(parcel.readString()!!),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else PrivilegeLevel.valueOf(parcel.readString()!!),
                if (parcel.readInt() == 0) null else parcel.readLong()
            )
        }

        /**
         * Parcel uses this to allocate arrays of this type; every slot starts null.
         */
        override fun newArray(size: Int): Array<WorkspaceMembership?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Compares every field, not only the three key columns, so two memberships sharing a key are
     * unequal if any timestamp, privilege or other value differs.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WorkspaceMembership) return false

        if (workspaceGuid != other.workspaceGuid) return false
        if (recipientType != other.recipientType) return false
        if (recipientId != other.recipientId) return false
        if (sharerUserId != other.sharerUserId) return false
        if (entityOwnerId != other.entityOwnerId) return false
        if (serviceCreatedAtTimestamp != other.serviceCreatedAtTimestamp) return false
        if (serviceUpdatedAtTimestamp != other.serviceUpdatedAtTimestamp) return false
        if (privilege != other.privilege) return false
        if (restrictionsForManage != other.restrictionsForManage) return false

        return true
    }

    /**
     * Folds the same nine fields as equals with the usual multiply-by-31 step, null fields adding
     * 0, so objects equal under equals hash alike.
     */
    override fun hashCode(): Int {
        var result = workspaceGuid.hashCode()
        result = 31 * result + recipientType.hashCode()
        result = 31 * result + recipientId
        result = 31 * result + (sharerUserId?.hashCode() ?: 0)
        result = 31 * result + (entityOwnerId?.hashCode() ?: 0)
        result = 31 * result + (serviceCreatedAtTimestamp?.hashCode() ?: 0)
        result = 31 * result + (serviceUpdatedAtTimestamp?.hashCode() ?: 0)
        result = 31 * result + (privilege?.hashCode() ?: 0)
        result = 31 * result + (restrictionsForManage?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "WorkspaceMembership(" +
                "workspaceGuid=$workspaceGuid, " +
                "recipientType=$recipientType, " +
                "recipientId=$recipientId, " +
                "sharerUserId=$sharerUserId, " +
                "entityOwnerId=$entityOwnerId, " +
                "serviceCreatedAtTimestamp=$serviceCreatedAtTimestamp, " +
                "serviceUpdatedAtTimestamp=$serviceUpdatedAtTimestamp, " +
                "privilege=$privilege, " +
                "restrictionsForManage=$restrictionsForManage" +
                ")"
    }

    /**
     * The three key fields are written unconditionally; each nullable field then writes a 0 flag
     * alone for null, or 1 followed by its value, and both enums go out by name.
     */
    override fun writeToParcel(out: Parcel, i: Int) {
        out.writeString(workspaceGuid)
        out.writeString(recipientType.name)
        out.writeInt(recipientId)

        if (sharerUserId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(sharerUserId)
        }

        if (entityOwnerId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(entityOwnerId)
        }
        if (serviceCreatedAtTimestamp == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(serviceCreatedAtTimestamp)
        }
        if (serviceUpdatedAtTimestamp == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(serviceUpdatedAtTimestamp)
        }

        if (privilege == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeString(privilege.name)
        }
        if (restrictionsForManage == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(restrictionsForManage)
        }
    }
}
