/*
 * Stateless helpers for showing and restoring note history. One group turns history resources into
 * attachments keyed by hash. Another maps a notebook cursor row to a NotebookModel, switching
 * column names between linked and personal notebooks. A third orders notebook pages by following
 * the guid links stored on each page, either forward from the head or backward from the tail, and
 * reports broken chains through reportNodeError. Small predicates cover account level, media URIs
 * and canvas size.
 */
package com.evernote.ui.note.nativehistory

import account.AccountType
import android.database.Cursor
import android.net.Uri
import androidx.core.database.getIntOrNull
import app.note.cursor.AttachmentState
import com.evernote.Evernote
import com.evernote.android.edam.EdamEncoder
import com.evernote.client.Account2
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.publicinterface.ProviderContract
import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean
import com.obnevio.ralverix.notebook.paper.util.reportNodeError
import app.model3.NotebookModel
import app.types.NotebookPrivilegeLevel
import java.io.File

internal object NativeHistoryHelper {
    /**
     * Each attachment is keyed by its hex hash, so two resources with the same hash keep only the
     * later one. Every attachment is marked as loaded.
     */
    fun buildAttachmentMap(
        account: Account2,
        content: NativeHistoryContent,
        isLinked: Boolean,
    ): Map<String, AttachmentCe> = buildMap {
        content.resources.forEach { resource ->
            try {
                // Image MIME types get code 4 and all others get 7, so image/png gives 4 and
                // application/pdf gives 7.
                val typeCode = if (resource.mime.startsWith("image/")) 4 else 7
                // The URI is built from the account's user id, the linked flag, the note guid and
                // the resource hash. An exception here or in hexToBytes skips only this resource.
                val resourceUri = ProviderContract.ResourceUriBuilder.build(
                    account.userId,
                    isLinked,
                    content.guid,
                    resource.hash,
                )
                put(
                    resource.hash,
                    AttachmentCe(
                        Evernote.getAppContext(),
                        resourceUri,
                        typeCode,
                        resource.fileName,
                        resource.mime,
                        resource.length,
                        null,
                        EdamEncoder.hexToBytes(resource.hash),
                    ).apply { mDownloadState = AttachmentState.loaded },
                )
            } catch (e: Exception) {
                // a resource whose attachment cannot be built is left out of the map
            }
        }
    }

    /**
     * Linked rows take the notebook guid from notebook_guid and keep guid as the remote guid;
     * personal rows use guid directly. Fields that only one kind has are null for the other. The
     * cursor must contain every column the chosen branch names.
     */
    fun notebookFromCursor(cursor: Cursor, isLinked: Boolean): NotebookModel {
        return NotebookModel(
            guid = cursor.getString(
                if (isLinked) cursor.getColumnIndex("notebook_guid") else cursor.getColumnIndex("guid")
            ),
            isRemote = isLinked,
            remoteGuid = if (isLinked) cursor.getString(cursor.getColumnIndex("guid")) else null,
            name = cursor.getString(cursor.getColumnIndex(if (isLinked) "share_name" else "name")),
            usn = cursor.getIntOrNull(cursor.getColumnIndex(if (isLinked) "notebook_usn" else "usn")),
            dirty = cursor.getInt(cursor.getColumnIndex("dirty")) == 1,
            stack = cursor.getString(cursor.getColumnIndex("stack")),
            offline = if (isLinked) {
                // For linked notebooks, offline means sync_mode equals
                // NotebookPrivilegeLevel.ALL's value; personal notebooks use the offline column
                // being 1.
                cursor.getInt(cursor.getColumnIndex("sync_mode")) == NotebookPrivilegeLevel.ALL.value
            } else {
                cursor.getInt(cursor.getColumnIndex("offline")) == 1
            },
            published = cursor.getInt(cursor.getColumnIndex(if (isLinked) "published_to_business" else "published")) == 1,
            publishedUri = if (isLinked) null else cursor.getString(cursor.getColumnIndex("published_uri")),
            publishedDescription = if (isLinked) null else cursor.getString(cursor.getColumnIndex("published_description")),
            noteCount = cursor.getIntOrNull(cursor.getColumnIndex("note_count")),
            nbOrder = cursor.getLong(cursor.getColumnIndex("nb_order")),
            deleted = if (isLinked) null else cursor.getInt(cursor.getColumnIndex("deleted")) == 1,
            size = if (isLinked) null else cursor.getIntOrNull(cursor.getColumnIndex("size")),
            downloaded = cursor.getInt(cursor.getColumnIndex("downloaded")) == 1,
            syncMode = if (isLinked) cursor.getIntOrNull(cursor.getColumnIndex("sync_mode")) else null,
            permissions = if (isLinked) cursor.getIntOrNull(cursor.getColumnIndex("permissions")) else null,
            nameStringGroup = cursor.getString(cursor.getColumnIndex("name_string_group")),
            nameNumVal = cursor.getIntOrNull(cursor.getColumnIndex("name_num_val")),
            stackStringGroup = cursor.getString(cursor.getColumnIndex("stack_string_group")),
            stackNumVal = cursor.getIntOrNull(cursor.getColumnIndex("stack_num_val")),
        )
    }

    /**
     * For example, baseName page1 gives page1.meta inside the directory.
     */
    fun metaFileFor(directory: File, baseName: String): File = File(directory, "$baseName.meta")

    /**
     * The id is negated only when both checks hold (the legacy business twin of a business
     * user), e.g. userId 42 becomes -42.
     */
    fun signedSortKey(account: account.Account2): Int =
        if (!account.isPrimary() && account.getInfo().isBusinessUser()) -account.getUserId() else account.getUserId()

    /**
     * False for null. True only when the scheme is content and the authority is exactly media.
     */
    val Uri?.isMediaContentUri: Boolean
        get() = this != null && "content" == scheme && "media" == authority

    /**
     * True for every premium level other than BASIC.
     */
    fun isNotBasic(account: Account2): Boolean = account.premiumLevel != AccountType.BASIC

    // Walks the nextPageGuid links from the single head page, skipping deleted pages.
    fun orderPagesFromHead(nbGuid: String, pages: List<RalveRixNoteBookPageBean>?): ArrayList<RalveRixNoteBookPageBean> {
        val orderedPages = ArrayList<RalveRixNoteBookPageBean>()
        val sourcePages = pages
        // Null or empty input returns an empty list without reporting anything.
        if (sourcePages.isNullOrEmpty()) return orderedPages
        val headPages = ArrayList<RalveRixNoteBookPageBean>()
        sourcePages.forEach {
            // A head has no previous guid but does have its own guid.
            if (it.prePageGuid.isNullOrEmpty() && !it.pageGuid.isNullOrEmpty()) {
                headPages.add(it)
            }
        }
        // Zero heads or several heads are reported with code 1 and leave the result empty, since
        // the walk needs exactly one starting page.
        val head = when {
            headPages.isEmpty() -> null.also {
                reportNodeError(nbGuid, "no head page", 1)
            }
            headPages.size > 1 -> null.also {
                reportNodeError(nbGuid, headPages.joinToString(), 1)
            }
            else -> headPages[0]
        }
        var current = head
        while (current != null) {
            if (!current.isDelete) {
                // pageId is rewritten to the page's index among kept pages. Deleted pages still
                // carry the chain but take no index, so A, deleted B, C gives A=0 and C=1.
                current.pageId = orderedPages.size
                orderedPages.add(current)
            }
            val nextGuid = current.nextPageGuid
            // The next page is followed only when exactly one page has that guid. A missing or
            // duplicated guid ends the walk.
            current = if (nextGuid != null && sourcePages.isNotEmpty()) {
                var next: RalveRixNoteBookPageBean? = null
                var nextCount = 0
                sourcePages.forEach { page ->
                    if (page.pageGuid == nextGuid) {
                        if (nextCount == 0) next = page
                        nextCount++
                    }
                }
                if (nextCount == 1) next else null
            } else {
                null
            }
        }
        // Any page left out, deleted pages included, makes the counts differ and is reported with
        // code 3. The partial list is still returned.
        if (orderedPages.size != sourcePages.size) {
            reportNodeError(nbGuid, sourcePages.joinToString(), 3)
        }
        return orderedPages
    }

    // Walks backwards from the single tail page and returns the pages in head-to-tail order.
    fun orderPagesFromTail(nbGuid: String, pages: List<RalveRixNoteBookPageBean>?): List<RalveRixNoteBookPageBean> {
        val orderedPages = ArrayList<RalveRixNoteBookPageBean>()
        val sourcePages = pages
        if (sourcePages.isNullOrEmpty()) return orderedPages
        val tailPages = ArrayList<RalveRixNoteBookPageBean>()
        sourcePages.forEach {
            // A tail has no next guid but does have its own guid.
            if (it.nextPageGuid.isNullOrEmpty() && !it.pageGuid.isNullOrEmpty()) {
                tailPages.add(it)
            }
        }
        var current = when {
            tailPages.isEmpty() -> null.also {
                reportNodeError(nbGuid, "no tail page", 2)
            }
            tailPages.size > 1 -> null.also {
                reportNodeError(nbGuid, tailPages.joinToString(), 2)
            }
            else -> tailPages[0]
        }
        // Unlike the head walk, deleted pages are kept here and pageId is not changed.
        while (current != null) {
            orderedPages.add(current)
            val currentGuid = current.pageGuid
            var previous: RalveRixNoteBookPageBean? = null
            var previousCount = 0
            sourcePages.forEach { page ->
                if (page.nextPageGuid == currentGuid) {
                    if (previousCount == 0) previous = page
                    previousCount++
                }
            }
            current = if (previousCount == 1) previous else null
        }
        if (orderedPages.size != sourcePages.size) {
            reportNodeError(nbGuid, sourcePages.joinToString(), 3)
        }
        // asReversed returns a reversed view over orderedPages, not a copy, so a walk C, B, A
        // comes back as A, B, C.
        return orderedPages.asReversed()
    }

    fun isWithinCanvas(width: Int, height: Int): Boolean {
        // Int.MIN_VALUE is excluded for either side. Any other value up to 512 wide and 384 high
        // passes, zero and negatives included, so 512 by 384 is true and 513 by 10 is false.
        return width != Int.MIN_VALUE && height != Int.MIN_VALUE && width <= 512 && height <= 384
    }

}
