package app.note.cursor

import android.database.Cursor
import app.types.NotificationLevel

/**
 * One row of the remote_notebooks table (a notebook shared into the account: linked or business),
 * in the columns' own names; null means unknown or not to be written.
 */
class NoteRow(
    var guid: String? = null,
    var usn: Int? = null,
    var name: String? = null,
    var shareName: String? = null,
    var userName: String? = null,
    var shardId: String? = null,
    var shareKey: String? = null,
    var uri: String? = null,
    var uploaded: Long? = null,
    var syncMode: Int? = null,
    var notebookGuid: String? = null,
    var notestoreUrl: String? = null,
    var webPrefixUrl: String? = null,
    var stack: String? = null,
    var dirty: Boolean? = null,
    var permissions: Int? = null,
    var businessId: Int? = null,
    var subscriptionSettings: NotificationLevel = NotificationLevel.NONE,
    var areSubscriptionSettingsDirty: Boolean? = null,
    var shareId: Int? = null,
    var userId: Int? = null,
    var needsCatchUp: Boolean? = null,
    var noteCount: Int? = null,
    var nbOrder: Long? = null,
    var linkedUpdateCount: Int? = null,
    var contact: String? = null,
    var userLastUpdated: Long? = null,
    var publishedToBusiness: Boolean? = null,
    var shareNameDirty: Boolean? = null,
    var stackDirty: Boolean? = null,
    var downloaded: Boolean? = null,
    var nameStringGroup: String? = null,
    var nameNumVal: Int? = null,
    var stackStringGroup: String? = null,
    var stackNumVal: Int? = null,
    var remoteSource: Int? = null,
    var notebookUsn: Int? = null,
    var serviceCreated: Long? = null,
    var serviceUpdated: Long? = null
) {

    /** The row the cursor stands on; columns the query did not select stay null. */
    constructor(cursor: Cursor) : this() {
        guid = cursor.string("guid")
        usn = cursor.int("usn")
        shareName = cursor.string("share_name")
        userName = cursor.string("user_name")
        shardId = cursor.string("shard_id")
        shareKey = cursor.string("share_key")
        uri = cursor.string("uri")
        uploaded = cursor.long("uploaded")
        syncMode = cursor.int("sync_mode")
        notebookGuid = cursor.string("notebook_guid")
        notestoreUrl = cursor.string("notestore_url")
        webPrefixUrl = cursor.string("web_prefix_url")
        stack = cursor.string("stack")
        dirty = cursor.bool("dirty")
        permissions = cursor.int("permissions")
        businessId = cursor.int("business_id")
        subscriptionSettings = NotificationLevel.fromValue(cursor.int("subscription_settings")) ?: NotificationLevel.NONE
        areSubscriptionSettingsDirty = cursor.bool("are_subscription_settings_dirty")
        shareId = cursor.int("share_id")
        userId = cursor.int("user_id")
        needsCatchUp = cursor.bool("needs_catch_up")
        noteCount = cursor.int("note_count")
        nbOrder = cursor.long("nb_order")
        linkedUpdateCount = cursor.int("linked_update_count")
        contact = cursor.string("contact")
        userLastUpdated = cursor.long("user_last_updated")
        publishedToBusiness = cursor.bool("published_to_business")
        shareNameDirty = cursor.bool("share_name_dirty")
        stackDirty = cursor.bool("stack_dirty")
        downloaded = cursor.bool("downloaded")
        nameStringGroup = cursor.string("name_string_group")
        nameNumVal = cursor.int("name_num_val")
        stackStringGroup = cursor.string("stack_string_group")
        stackNumVal = cursor.int("stack_num_val")
        remoteSource = cursor.int("remote_source")
        notebookUsn = cursor.int("notebook_usn")
        serviceCreated = cursor.long("service_created")
        serviceUpdated = cursor.long("service_updated")
    }

    private companion object {
        fun Cursor.index(column: String): Int {
            val index = getColumnIndex(column)
            return if (index < 0 || isNull(index)) -1 else index
        }

        fun Cursor.string(column: String): String? = index(column).let { if (it < 0) null else getString(it) }

        fun Cursor.int(column: String): Int? = index(column).let { if (it < 0) null else getInt(it) }

        fun Cursor.long(column: String): Long? = index(column).let { if (it < 0) null else getLong(it) }

        fun Cursor.bool(column: String): Boolean? = int(column)?.let { it != 0 }
    }
}
