/*
 * Models each step of a sync run as one subtype of a sealed class, each carrying the account it
 * belongs to, an importance flag, and the data for that step. Every subtype turns itself into a
 * broadcast Intent through createIntent, with its own action string and extras; two subtypes
 * return null instead. Subtypes that implement HasProgress build a SyncStatus once, during
 * construction, from their own fields, and use the base class's application Context to resolve
 * localized strings. The superclass constructor sets context before any subclass property
 * initializer or init block runs, so those blocks can safely read it.
 */
package com.evernote.client

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.text.format.DateUtils
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.SyncStatus
import com.obnevio.R
import app.image.ServiceLevel

//region 所有支持的消息类型
sealed class SyncEvent2(open val account: Account2, private val important: Boolean) {
    /**
     * Resolved once per event in the base constructor, so it is ready for subclass init blocks.
     * The !! makes construction of any event throw NullPointerException if no application context
     * is available.
     */
    protected val context: Context = Evernote.getAppContext()!!

    /**
     * The value comes straight from the constructor argument. Among the subtypes here, only
     * SyncDone and SyncError pass true.
     */
    open fun isImportant(): Boolean = important

    /**
     * Nullable because some events have nothing to broadcast; AccountSyncCompleted and
     * LinkedNotebookUpdated return null, so callers must check before sending.
     */
    abstract fun createIntent(): Intent?

    /**
     * 一般消息的显示进度
     */
    interface HasProgress {
        // Implementations assign this once in an initializer or init block. Later reads return
        // that same object and do not recompute it.
        val progress: SyncStatus
    }

    /**
     * The status sets only the account and message, so every other SyncStatus field keeps its
     * default.
     */
    data class SyncStarted(override val account: Account2) : SyncEvent2(account, false), HasProgress {
        override val progress: SyncStatus =
            SyncStatus(account = account, statusMsg = context.getString(R.string.sync_started))

        override fun createIntent(): Intent =
            Intent("com.obnevio.action.SYNC_STARTED")
    }

    data class ShortcutsUpdated(override val account: Account2) : SyncEvent2(account, false) {
        override fun createIntent(): Intent =
            Intent("com.obnevio.action.SHORTCUTS_UPDATED")
    }

    /**
     * Both extras are optional. A null guid or name leaves its key out of the intent entirely,
     * rather than storing a null value.
     */
    data class NotebookRenamed(override val account: Account2, val guid: String?, val newNotebookName: String?) :
        SyncEvent2(account, false) {
        override fun createIntent(): Intent =
            Intent("com.obnevio.action.NOTEBOOK_RENAMED").apply {
                guid?.let { putExtra("notebook_guid", it) }
                newNotebookName?.let { putExtra("notebook_new_name", it) }
            }
    }

    /**
     * Reports one note upload or deletion, together with its position (index of count) in the
     * current batch.
     */
    data class NoteUploaded(
        override val account: Account2,
        val guid: String,
        val oldGuid: String,
        val title: String?,
        val usn: Int,
        val index: Int,
        val count: Int,
        val noteType: Int,
        val linkedNotebookGuid: String?,
        val contentClass: String?,
        val hash: String?,
        val editable: Boolean,
        val noteResourcesUpdated: Boolean,
        val active: Boolean,
        val notebookGuid: String?
    ) : SyncEvent2(account, false), HasProgress {
        override val progress: SyncStatus

        init {
            // A percentage is shown only when index is not -1 and the batch has more than two
            // notes. That guard also rules out division by zero. Integer division truncates: index
            // 1 of count 3 gives 33, and index 3 of count 4 gives 75 with status 0 and the
            // uploading message. Index 4 of count 4 reaches 100 and switches to status 2 with the
            // finished message. Any other case falls through to the uploading message with no
            // progress value.
            progress = when {
                index != -1 && count > 2 -> {
                    val curProgress = index * 100 / count
                    if (curProgress >= 100) {
                        SyncStatus(
                            account = account,
                            progress = curProgress,
                            status = 2,
                            statusMsg = context.getString(R.string.notes_uploaded)
                        )
                    } else {
                        SyncStatus(
                            account = account,
                            progress = curProgress,
                            status = 0,
                            statusMsg = context.getString(R.string.uploading_notes, title)
                        )
                    }
                }
                else -> SyncStatus(
                    account = account,
                    status = 0,
                    statusMsg = context.getString(R.string.uploading_notes, title)
                )
            }
        }

        /**
         * The active flag alone picks the action, uploaded versus deleted; both actions carry the
         * same extras. The nullable strings here are put even when null, so their keys are present
         * with null values.
         */
        override fun createIntent(): Intent =
            Intent(if (active) "com.obnevio.action.NOTE_UPLOADED" else "com.obnevio.action.NOTE_DELETED").apply {
                putExtra("guid", guid)
                putExtra("old_guid", oldGuid)
                putExtra("title", title)
                putExtra("usn", usn)
                putExtra("index", index)
                putExtra("count", count)
                putExtra("note_type", noteType)
                putExtra("linked_notebook_guid", linkedNotebookGuid)
                // Unlike the other keys in this intent, this one and the two below it use
                // uppercase names, and receivers must read them exactly as written.
                putExtra("CONTENT_CLASS", contentClass)
                putExtra("hash", hash)
                putExtra("is_editable", editable)
                putExtra("EXTRA_NOTE_RESOURCES_UPDATED", noteResourcesUpdated)
                putExtra("notebook_guid", notebookGuid)
            }
    }

    data class NotebookUpdated(override val account: Account2) : SyncEvent2(account, false) {
        override fun createIntent(): Intent =
            Intent("com.obnevio.action.NOTEBOOK_UPDATED")
    }

    /**
     * Marks the end of a sync run. It is one of the two important events, and it reports either
     * completion or cancellation.
     */
    data class SyncDone(
        override val account: Account2,
        val usn: Int,
        val success: Boolean,
        val syncType: SyncService.SyncOptionSource?,
        val timeFinished: Long,
        val hasOfflineSearchableChanges: Boolean,
        val lowMemory: Boolean,
        val emptyTrashCount: Int
    ) : SyncEvent2(account, true), HasProgress {
        override val progress: SyncStatus

        init {
            // On success, timeFinished is formatted twice with two DateUtils flag sets, one value
            // for the date and one for the time, and both fill the completed-sync template. Either
            // way, progress is -1 and lowMemory is carried through. Success uses status 2 and
            // cancellation uses status 3.
            progress = if (success) {
                val successDate = DateUtils.formatDateTime(context, timeFinished, 65560)
                val successTime = DateUtils.formatDateTime(context, timeFinished, 16385)
                val successMsg = String.format(context.getString(R.string.last_sync_completed), successDate, successTime)
                SyncStatus(
                    account = account,
                    statusMsg = successMsg,
                    progress = -1,
                    status = 2,
                    lowMemory = lowMemory
                )
            } else {
                // Cancelled
                SyncStatus(
                    account = account,
                    statusMsg = context.getString(R.string.sync_cancelled),
                    progress = -1,
                    status = 3,
                    lowMemory = lowMemory
                )
            }
        }

        override fun createIntent(): Intent =
            Intent("com.obnevio.action.SYNC_DONE").apply {
                putExtra("usn", usn)
                putExtra("time_finished", timeFinished)
                putExtra("success", success)
                // Only the enum's ordinal is sent, so receivers must map it back with the same
                // enum order. Reordering SyncOptionSource would change what existing numbers mean.
                // A null syncType leaves the key out.
                syncType?.run {
                    putExtra("sync_type", ordinal)
                }
                putExtra("EXTRA_SYNC_OFFLINE_SEARCHABLE_CHANGES", hasOfflineSearchableChanges)
                putExtra("EXTRA_LOW_MEMORY", lowMemory)
                // A negative count means there is nothing to report, so the extra is omitted;
                // SyncError's default of -1 relies on this.
                if (emptyTrashCount >= 0) {
                    putExtra("EXTRA_EMPTY_TRASH_COUNT", emptyTrashCount)
                }
            }
    }

    data class SyncError @JvmOverloads constructor(
        override val account: Account2,
        val message: String? = null,
        val type: String? = null,
        val timeFinished: Long = System.currentTimeMillis(),
        val hasOfflineSearchableChanges: Boolean = false,
        val lowMemory: Boolean = false,
        val source: String? = null,
        val emptyTrashCount: Int = -1,
        val linkedNotebookGuid: String? = null
    ) : SyncEvent2(account, true), HasProgress {
        override val progress: SyncStatus

        init {
            // The failure text depends only on whether the network is reachable at construction
            // time. The message, type and source fields go only into the intent, never into the
            // status text.
            val errorMsg = if (DisplayUtils.isNetworkUnreachable(context))
                context.getString(R.string.no_network)
            else
                ""
            val errorDate = DateUtils.formatDateTime(context, timeFinished, 65560)
            val errorTime = DateUtils.formatDateTime(context, timeFinished, 16385)
            var failureMsg: String
            // The with-error template is used only when the text is non-empty and also not all
            // whitespace. Otherwise the template without an error detail gets only the date and
            // time.
            if (errorMsg.isNotEmpty() && TextUtils.getTrimmedLength(errorMsg) != 0) {
                failureMsg = String.format(context.getString(R.string.last_sync_failed_with_error), errorDate, errorTime, errorMsg)
            } else {
                failureMsg = String.format(context.getString(R.string.last_sync_failed_without_error), errorDate, errorTime)
            }

            // Errors use status 1 and set no progress value. That separates them from the success
            // path (status 2) and the cancellation path (status 3) in SyncDone.
            progress = SyncStatus(
                account = account,
                statusMsg = failureMsg,
                status = 1,
                lowMemory = lowMemory
            )
        }

        /**
         * Time and flags are always present. The four optional strings are added only when
         * non-null, and the trash count only when it is zero or more.
         */
        override fun createIntent(): Intent =
            Intent("com.obnevio.action.SYNC_ERROR").apply {
                putExtra("time_finished", timeFinished)
                putExtra("EXTRA_SYNC_OFFLINE_SEARCHABLE_CHANGES", hasOfflineSearchableChanges)
                putExtra("EXTRA_LOW_MEMORY", lowMemory)
                message?.run {
                    putExtra("message", message)
                }
                type?.run {
                    putExtra("type", type)
                }
                source?.run {
                    putExtra("source", source)
                }
                linkedNotebookGuid?.run {
                    putExtra("linked_notebook_guid", linkedNotebookGuid)
                }
                if (emptyTrashCount >= 0) {
                    putExtra("EXTRA_EMPTY_TRASH_COUNT", emptyTrashCount)
                }
            }
    }

    /**
     * firstSync picks between two status messages and is also echoed as a boolean extra.
     */
    data class MetadataDone(override val account: Account2, val firstSync: Boolean) : SyncEvent2(account, false), HasProgress {

        override val progress: SyncStatus =
            SyncStatus(
                account = account,
                statusMsg = if (firstSync) {
                    context.getString(R.string.sync_meta_complete)
                } else {
                    context.getString(R.string.headers_downloaded)
                }
            )

        override fun createIntent(): Intent =
            Intent("com.obnevio.action.METADATA_DONE").apply {
                putExtra("is_first_sync", firstSync)
            }
    }

    data class SessionLogged(override val account: Account2, val count: Int) : SyncEvent2(account, false) {
        /**
         * This action uses the com.evernote.session prefix rather than the com.obnevio.action
         * prefix used by the other events.
         */
        override fun createIntent(): Intent =
            Intent("com.evernote.session.SESSION_LOGGED")
                .putExtra("EXTRA_SESSION_COUNT_LOGGED", count)
    }

    /**
     * Carries only the account and broadcasts nothing, since createIntent returns null.
     */
    data class AccountSyncCompleted(override val account: Account2) : SyncEvent2(account, false) {
        override fun createIntent(): Intent? = null
    }

    data class ServiceLevelChanged(
        override val account: Account2,
        val newServiceLevel: ServiceLevel,
        val oldServiceLevel: ServiceLevel
    ) : SyncEvent2(account, false) {
        /**
         * Both service levels travel as their value fields, not as objects, so receivers get the
         * raw values and must rebuild ServiceLevel themselves.
         */
        override fun createIntent(): Intent {
            return Intent("com.obnevio.action.ACTION_SERVICE_LEVEL_CHANGED")
                .putExtra("EXTRA_SERVICE_LEVEL_NEW", newServiceLevel.value)
                .putExtra("EXTRA_SERVICE_LEVEL_OLD", oldServiceLevel.value)
        }
    }

    data class QuotaStatus(override val account: Account2, val uploadRatio: Int, ) : SyncEvent2(account, false) {
        /**
         * The ratio is stored under the time_taken key, so receivers must read it by that name.
         */
        override fun createIntent(): Intent {
            return Intent("com.obnevio.action.QUOTA_STATUS")
                .putExtra("time_taken", uploadRatio)
        }
    }

    /**
     * The guid is not nullable, so the notebook_guid extra is always present.
     */
    data class NotebookLocalDeleted(override val account: Account2, val guid: String
    ) : SyncEvent2(account, false) {
        override fun createIntent(): Intent {
            val intent = Intent("com.obnevio.action.NOTEBOOK_LOCAL_DELETED")
            intent.putExtra("notebook_guid", guid)
            return intent
        }
    }

    /**
     * Carries both the new guid and the previous one, so receivers can replace references to the
     * old id.
     */
    data class NotebookUploaded(override val account: Account2,val notebookGuid: String, val oldNotebookGuid: String
    ) : SyncEvent2(account, false) {
        override fun createIntent(): Intent {
            return Intent("com.obnevio.action.NOTEBOOK_UPLOADED")
                .putExtra("notebook_guid", notebookGuid)
                .putExtra("old_notebook_guid", oldNotebookGuid)
        }
    }

    /**
     * Follows the same progress rule as NoteUploaded, but never sets a status code.
     */
    data class TagUploaded(override val account: Account2, val guid: String, val name: String,
                           val usn: Int, val index: Int, val count: Int) : SyncEvent2(account, false), HasProgress {
        override val progress: SyncStatus

        init {
            // A percentage appears only when index is not -1 and count is above 2. For example,
            // index 2 of count 8 gives 25 with the uploading message and the tag name. Reaching
            // 100 switches to the finished message. Without a percentage, the uploading message is
            // still shown.
            progress = when {
                index != -1 && count > 2 -> {
                    val curProgress = index * 100 / count
                    if (curProgress >= 100) {
                        SyncStatus(
                            account = account,
                            progress = curProgress,
                            statusMsg = context.getString(R.string.tags_uploaded)
                        )
                    } else {
                        SyncStatus(
                            account = account,
                            progress = curProgress,
                            statusMsg = context.getString(R.string.uploading_tags, name)
                        )
                    }
                }
                else -> SyncStatus(
                    account = account,
                    statusMsg = context.getString(R.string.uploading_tags, name)
                )
            }
        }

        override fun createIntent(): Intent =
            Intent("com.obnevio.action.TAG_UPLOADED").apply {
                putExtra("guid", guid)
                putExtra("name", name)
                putExtra("usn", usn)
                putExtra("index", index)
                putExtra("count", count)
            }
    }

    /**
     * Unlike the upload events, any positive count enables a percentage here. For example, index 1
     * of count 4 gives 25.
     */
    data class PlaceDone(override val account: Account2, val index: Int, val count: Int) : SyncEvent2(account, false), HasProgress {
        override val progress: SyncStatus =
            when {
                index != -1 && count > 0 -> {
                    val curProgress = index * 100 / count
                    SyncStatus(
                        account = account,
                        progress = curProgress,
                        statusMsg =  context.getString(R.string.downloading_location)
                    )
                }
                else -> SyncStatus(account = account)
            }

        override fun createIntent(): Intent =
            Intent("com.obnevio.action.PLACE_DONE").apply {
                putExtra("index", index)
                putExtra("count", count)
            }
    }

    /**
     * Reports progress of content downloads. taskType decides both the message and whether a
     * percentage is shown.
     */
    data class ContentDone(
        override val account: Account2,
        val guid: String,
        val usn: Int,
        val index: Int,
        val count: Int,
        val title: String?,
        val notebookGuid: String?,
        val notebookName: String?,
        val linkedNotebookGuid: String?,
        val taskType: Int
    ) :
        SyncEvent2(account, false), HasProgress {
        override val progress: SyncStatus

        init {
            // A valid index and count are required first. Inside that branch, only task types 1
            // and 2 set a message and a percentage. For example, type 2 with index 5 of 20 gives
            // the snippets message at 25. Any other type keeps progress at -1 and an empty
            // message, although a non-blank notebook name is still formatted into the sync_status
            // template.
            progress = when {
                index != -1 && count > 0 -> {
                    var curProgress = -1
                    var statusMsg = ""
                    // 1: note text, 2: snippets; other task types show no progress
                    when (taskType) {
                        1 -> {
                            statusMsg = context.getString(R.string.notebook_downloading_text)
                            curProgress = index * 100 / count
                        }
                        2 -> {
                            statusMsg = context.getString(R.string.notebook_downloading_snippets)
                            curProgress = index * 100 / count
                        }
                    }
                    if (!notebookName.isNullOrBlank()) {
                        statusMsg = String.format(context.getString(R.string.sync_status), statusMsg, notebookName)
                    }
                    SyncStatus(
                        account = account,
                        statusMsg = statusMsg,
                        progress = curProgress
                    )
                }
                else -> SyncStatus(account = account)
            }
        }

        override fun createIntent(): Intent =
            Intent("com.obnevio.action.CONTENT_DONE").apply {
                putExtra("guid", guid)
                putExtra("title", title)
                putExtra("usn", usn)
                putExtra("index", index)
                putExtra("count", count)
                notebookGuid?.run {
                    putExtra("notebook_guid", notebookGuid)
                }
                notebookName?.run {
                    putExtra("notebook_name", notebookName)
                }
                linkedNotebookGuid?.run {
                    putExtra("linked_notebook_guid", linkedNotebookGuid)
                }
                // A negative taskType is left out of the intent; zero and above are sent.
                if (taskType >= 0) {
                    putExtra("task_type", taskType)
                }
            }
    }

    /**
     * A single event reports two upload phases; only uploadStatus tells them apart.
     */
    data class ResourceUploaded(
        override val account: Account2,
        val resGuid: String,
        val noteGuid: String,
        val isLinked: Boolean,
        val hash: String,
        val uploadStatus: Int,
    ) : SyncEvent2(account, false) {
        override fun createIntent(): Intent {
            // Only uploadStatus 0 maps to the uploading action; any other value means uploaded.
            // isLinked is sent as the integer 1 or 0, not as a boolean, so receivers must read it
            // as an int.
            return Intent(if (uploadStatus == 0) "com.obnevio.action.ACTION_RESOURCE_UPLOADING" else "com.obnevio.action.ACTION_RESOURCE_UPLOADED")
                .putExtra("note_guid", noteGuid)
                .putExtra("guid", resGuid)
                .putExtra("hash", hash)
                .putExtra("is_linked_flag", if (isLinked) 1 else 0)
        }
    }

    /**
     * Reports one downloaded chunk of sync headers. Its progress comes from the start and maximum
     * USN values.
     */
    data class ChunkDone(
        override val account: Account2,
        val usn: Int,
        val startUsn: Int,
        val maxUsn: Int,
        val notebookName: String?,
        val linkedNotebookGuid: String?,
        val business: Boolean
    ) : SyncEvent2(account, false), HasProgress {

        override val progress: SyncStatus

        init {
            var message = ""
            // A business sync always wins, whatever the notebook name. Otherwise the headers
            // message is shown alone, or wrapped in the sync_status template together with a
            // non-blank notebook name.
            if (business) {
                message = context.getString(R.string.business_sync_status)
            } else if (notebookName.isNullOrBlank()) {
                message = context.getString(R.string.downloading_headers)
            } else {
                message = context.getString(R.string.downloading_headers)
                message = context.getString(R.string.sync_status, message, notebookName)
            }
            // The percentage uses startUsn, not usn. For example, startUsn 250 with maxUsn 1000
            // gives 25. A startUsn of -1, or a maxUsn that is not positive, drops the percentage
            // but keeps the message.
            progress = if (startUsn != -1 && maxUsn > 0) {
                SyncStatus(
                    account = account,
                    statusMsg = message,
                    progress = startUsn * 100 / maxUsn
                )
            } else {
                SyncStatus(
                    account = account,
                    statusMsg = message
                )
            }
        }

        override fun createIntent(): Intent =
            Intent("com.obnevio.action.CHUNK_DONE").apply {
                putExtra("usn", usn)
                putExtra("start_usn", startUsn)
                putExtra("max_usn", maxUsn)
                putExtra("is_business", business)
                notebookName?.run {
                    putExtra("notebook_name", notebookName)
                }
                linkedNotebookGuid?.run {
                    putExtra("linked_notebook_guid", linkedNotebookGuid)
                }
            }
    }

    /**
     * Built the same way as ChunkDone, but sent when a chunk begins and without a current usn.
     */
    data class ChunkStarted(
        override val account: Account2,
        val startUsn: Int,
        val maxUsn: Int,
        val notebookName: String?,
        val linkedNotebookGuid: String?,
        val business: Boolean
    ) : SyncEvent2(account, false), HasProgress {
        override val progress: SyncStatus

        init {
            // The same order as ChunkDone applies: business first, then a blank or missing
            // notebook name, then the templated message with the name.
            var message: String = when {
                business -> context.getString(R.string.business_sync_status)
                notebookName.isNullOrBlank() -> context.getString(R.string.downloading_headers)
                else -> context.getString(R.string.sync_status, context.getString(R.string.downloading_headers), notebookName)

            }
            progress = if (startUsn != -1 && maxUsn > 0) {
                SyncStatus(
                    account = account,
                    statusMsg = message,
                    progress = startUsn * 100 / maxUsn
                )
            } else {
                SyncStatus(
                    account = account,
                    statusMsg = message
                )
            }
        }

        override fun createIntent(): Intent =
            Intent("com.obnevio.action.CHUNK_STARTED").apply {
                putExtra("start_usn", startUsn)
                putExtra("max_usn", maxUsn)
                putExtra("is_business", business)
                notebookName?.run {
                    putExtra("notebook_name", notebookName)
                }
                linkedNotebookGuid?.run {
                    putExtra("linked_notebook_guid", linkedNotebookGuid)
                }
            }
    }

    /**
     * The attachment-download message is always shown. The notebook name is added only when the
     * position is valid.
     */
    data class ResourceDone(
        override val account: Account2,
        val guid: String,
        val noteGuid: String,
        val usn: Int,
        val index: Int,
        val count: Int,
        val notebookName: String?,
        val notebookGuid: String?,
        val linkedNotebookGuid: String?
    ) : SyncEvent2(account, false), HasProgress {

        override val progress: SyncStatus

        init {
            var status =  context.getString(R.string.notebook_downloading_attachments)
            // The name is formatted in only inside this guard, so an event with index -1 or a
            // count of zero shows the plain message even when a notebook name is present.
            if (index != -1 && count > 0) {
                status =  context.getString(R.string.notebook_downloading_attachments)
                if (!notebookName.isNullOrBlank()) {
                    status = context.getString(R.string.sync_status, status, notebookName)
                }
            }
            // For example, index 3 of count 12 gives 25. Without a valid position, the message is
            // still shown, but with no percentage.
            progress = when {
                index != -1 && count > 0 -> {
                    SyncStatus(
                        account = account,
                        progress = index * 100 / count,
                        statusMsg = status
                    )
                }
                else -> SyncStatus(
                    account = account,
                    statusMsg = status
                )
            }
        }

        override fun createIntent(): Intent =
            Intent("com.obnevio.action.RESOURCE_DONE").apply {
                putExtra("guid", guid)
                putExtra("note_guid", noteGuid)
                putExtra("usn", usn)
                putExtra("index", index)
                putExtra("count", count)
                notebookName?.run {
                    putExtra("notebook_name", notebookName)
                }
                notebookGuid?.run {
                    putExtra("notebook_guid", notebookGuid)
                }
                linkedNotebookGuid?.run {
                    putExtra("linked_notebook_guid", linkedNotebookGuid)
                }
            }
    }

    /**
     * Reports recognition data downloads, following the same position rule as ResourceDone.
     */
    data class RecoDone(
        override val account: Account2,
        val guid: String,
        val noteGuid: String,
        val index: Int,
        val count: Int,
        val notebookName: String?,
        val linkedNotebookGuid: String?
    ) : SyncEvent2(account, false), HasProgress {

        /**
         * Lets callers that have no linked notebook leave it out; linkedNotebookGuid is then null
         * and its extra is not sent.
         */
        constructor(
            account: Account2,
            guid: String,
            noteGuid: String,
            index: Int,
            count: Int,
            notebookName: String?
        ) : this(account, guid, noteGuid, index, count, notebookName, null)

        override val progress: SyncStatus

        init {
            // Unlike ResourceDone, an invalid position here produces a status with no message at
            // all. For example, index 1 of count 2 gives 50 with the recognition message.
            progress = when {
                index != -1 && count > 0 -> {
                    var status =  context.getString(R.string.notebook_downloading_reco)
                    // 不等于empty、null、空白（长度为0或仅包含空格）
                    if (!notebookName.isNullOrBlank()) {
                         status = context.getString(R.string.sync_status, status, notebookName)
                    }
                    SyncStatus(
                        account = account,
                        progress = index * 100 / count,
                        statusMsg = status
                    )
                }
                else -> SyncStatus(
                    account = account
                )
            }
        }

        override fun createIntent(): Intent =
            Intent("com.obnevio.action.RECO_DONE").apply {
                putExtra("guid", guid)
                putExtra("note_guid", noteGuid)
                putExtra("index", index)
                putExtra("count", count)
                // Sent even when null, unlike the other events, which skip a null notebook name.
                putExtra("notebook_name", notebookName)
                linkedNotebookGuid?.run {
                    putExtra("linked_notebook_guid", linkedNotebookGuid)
                }
            }
    }

    data class WorkspaceUploaded(
        override val account: Account2,
        val oldGuid: String,
        val newGuid: String
    ) : SyncEvent2(account, false) {
        /**
         * The new guid goes under the plain guid key and the previous one under old_guid, matching
         * the key pair NoteUploaded uses.
         */
        override fun createIntent(): Intent =
            Intent("com.obnevio.action.WORKSPACE_UPLOADED").apply {
                putExtra("guid", newGuid)
                putExtra("old_guid", oldGuid)
            }
    }

    /**
     * The intent carries no extras, so receivers learn only that a linked notebook was added for
     * this sync.
     */
    data class LinkedNotebookAdded(override val account: Account2) : SyncEvent2(account, false) {
        override fun createIntent(): Intent =
            Intent("com.obnevio.action.ACTION_LINKED_NOTEBOOK_ADDED")
    }

    /**
     * Although it carries a guid, this event broadcasts nothing, because createIntent returns
     * null.
     */
    data class LinkedNotebookUpdated(override val account: Account2, val guid: String) : SyncEvent2(account, false) {
        override fun createIntent(): Intent? = null
    }
}
//endregion
