/*
 * Holds one row of the remote_notebooks Room table, where each primary-constructor parameter
 * becomes a column keyed by guid, and the same object can travel between Android components as a
 * Parcelable. Paired flags such as dirty, share_name_dirty, stack_dirty,
 * are_subscription_settings_dirty and workspace_association_dirty sit beside the values they mark.
 * All properties are immutable, so a changed row means building a new instance, for example with
 * the data-class copy function. Columns without ColumnInfo, uri and contact, take the property
 * name as their column name. Room can store the Uri and NotebookRestrictions columns only through
 * type converters registered on the database.
 */
package com.evernote.android.room.entity

import android.net.Uri
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import app.image.NotebookRestrictions
import app.types.NotebookPrivilegeLevel
import app.types.NotebookType
import app.types.NotificationLevel
import kotlinx.parcelize.Parcelize

/**
 * Neither index is unique, so several rows may share a notebook_guid; only guid, the primary key,
 * must be unique. The second index is ordered as name_string_group, then name_num_val, then
 * share_name, so it serves queries that filter or sort on name_string_group first and narrow by
 * the later columns.
 */
@Entity(
    tableName = "remote_notebooks",
    indices = [
        Index(
            name = "index_remote_notebooks_notebook_guid",
            value = ["notebook_guid"]
        ),
        Index(
            name = "index_remote_notebooks_share_name",
            value = [
                "name_string_group",
                "name_num_val",
                "share_name",
                "share_name"
            ]
        )
    ]
)
/**
 * Parcelize writes every constructor property in declaration order and reads them back in that
 * same order. Adding, removing or reordering a parameter therefore changes the parcel layout, and
 * because Room derives the table schema from these parameters, it also needs a database version
 * bump with a migration.
 */
@Parcelize
data class RemoteNotebook(

    @PrimaryKey
    private val guid: String,

    @ColumnInfo(name = "usn")
    private val usn: Int,

    @ColumnInfo(name = "share_name")
    private val name: String?,

    @ColumnInfo(name = "user_name")
    private val username: String?,

    @ColumnInfo(name = "shard_id")
    private val shardId: String?,

    @ColumnInfo(name = "share_key")
    private val sharedNotebookGlobalId: String?,

    private val uri: Uri?,

    @ColumnInfo(name = "uploaded")
    private val uploadedSize: Long,

    @ColumnInfo(name = "sync_mode")
    private val syncMode: NotebookPrivilegeLevel,

    @ColumnInfo(name = "notebook_guid")
    private val notebookGuid: String?,

    @ColumnInfo(name = "notestore_url")
    private val noteStoreUrl: Uri?,

    @ColumnInfo(name = "web_prefix_url")
    private val webPrefixUrl: Uri?,

    @ColumnInfo(name = "stack")
    private val stackName: String?,

    @ColumnInfo(name = "dirty")
    private val isDirty: Boolean,

    @ColumnInfo(name = "permissions")
    private val notebookRestrictions: NotebookRestrictions,

    @ColumnInfo(name = "business_id")
    private val businessId: Int?,

    @ColumnInfo(name = "subscription_settings")
    private val subscriptionSettings: NotificationLevel,

    @ColumnInfo(name = "are_subscription_settings_dirty")
    private val areSubscriptionSettingsDirty: Boolean,

    @ColumnInfo(name = "share_id")
    private val shareId: Int?,

    @ColumnInfo(name = "user_id")
    private val userId: Int?,

    @ColumnInfo(name = "needs_catch_up")
    private val needsCatchUp: Boolean,

    @ColumnInfo(name = "note_count")
    private val noteCount: Int,

    @ColumnInfo(name = "nb_order")
    private val notebookOrder: Long,

    @ColumnInfo(name = "linked_update_count")
    private val linkedUpdateCount: Int,

    private val contact: String?,

    @ColumnInfo(name = "user_last_updated")
    private val userLastUpdatedTimestamp: Long?,

    @ColumnInfo(name = "published_to_business")
    private val isPublishedToBusiness: Boolean,

    @ColumnInfo(name = "share_name_dirty")
    private val isShareNameDirty: Boolean,

    @ColumnInfo(name = "stack_dirty")
    private val isStackNameDirty: Boolean,

    @ColumnInfo(name = "downloaded")
    private val isDownloaded: Boolean,

    @ColumnInfo(name = "name_string_group")
    private val nameStringGroup: String?,

    @ColumnInfo(name = "name_num_val")
    private val nameNumVal: Int?,

    @ColumnInfo(name = "stack_string_group")
    private val stackStringGroup: String?,

    @ColumnInfo(name = "stack_num_val")
    private val stackNumVal: Int?,

    @ColumnInfo(name = "remote_source")
    private val remoteSource: NotebookType,

    @ColumnInfo(name = "notebook_usn")
    private val notebookUsn: Int,

    @ColumnInfo(name = "service_updated")
    private val serviceUpdatedTimestamp: Long?,

    @ColumnInfo(name = "service_created")
    private val serviceCreatedTimestamp: Long?,

    @ColumnInfo(name = "workspace_association_dirty")
    private val isWorkspaceAssociationDirty: Boolean

) : Parcelable
