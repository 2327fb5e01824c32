package com.obnevio.peltelio.note

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.annotation.MainThread
import androidx.lifecycle.lifecycleScope
import com.balysv.materialmenu.MaterialMenuDrawable
import com.evernote.android.ce.EditorMode
import com.evernote.android.ce.event.Font
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.publicinterface.EvernoteLinks
import com.evernote.task.util.TaskNoteUtil
import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.AccountUtils
import com.evernote.util.Base64Util
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.peltelio.comment.data.entity.DeepLinkMentionInfo
import com.obnevio.peltelio.views.FormattingBarView
import app.cyrilin.CyriLinRepository
import app.ext.getThemeColor
import broadcast.ContentClass
import content.ContentUtils
import debug.DebugLogger
import logging3.Timber as Logger
import com.obnevio.utils.showToastResource
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.ArrayList

open class PelteLioFragment : CeNoteFragment() {

    companion object {
        private const val EXTRA_COMMENT_MENTION_INFO = "EXTRA_COMMENT_MENTION_INFO"
        private const val EXTRA_FROM_CYRILIN_ONLINE_DATA = "EXTRA_FROM_CYRILIN_ONLINE_DATA"
    }

    private val gsonLazy = lazy { Gson() }

    private var inlineEditing = false

    private var formattingBar: FormattingBarView? = null

    private var commentPlaceholder: View? = null

    private var isSheetExpanded = false

    private var hasPendingUpdate = false

    private var formatBarEnabled = false

    private var isTableMaskShown = false

    override fun openLockedNoteFromUri(uri: Uri) {
        val linkInfo = EvernoteLinks.getNoteLinkInfo(AccountUtils.accountManager().account, uri)
        // A link that cannot be parsed falls through to super. A parsed link to a guid that cannot
        // be accessed shows a toast and stops.
        if (linkInfo != null && !TaskNoteUtil.isUriAccessible(linkInfo.guid)) {
            showToastResource(R.string.note_not_found_ensure_access)
            return
        }
        super.openLockedNoteFromUri(uri)
    }

    fun showNoteMenu() {
        formatBarEnabled = true
        isTableMaskShown = false
        // The flags are set on the calling thread; the view changes are posted to the UI thread.
        requireActivity().runOnUiThread {
            formattingBar?.visibility = View.GONE
            hideOverlay()
            coordinatorLayout?.setNoteMenuShown(true)
        }
    }

    fun flushCommands() {
        getCommandDispatcher()?.insertEmptyBlockToTop()
    }

    override fun getMenuResId2(): Int {
        return if (isNewNote) {
            R.menu.note_editor_smart_table
        } else {
            R.menu.note_editor_ce
        }
    }

    override fun isInkEnabled(): Boolean {
        // True after showNoteMenu, which also clears isTableMaskShown.
        return formatBarEnabled || isTableMaskShown
    }

    fun handleCeSetUpDone() {
        inlineEditing = true
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "【PelteLioFragment】【onCESetUpDone】: onCESetUpDone")
        }

        // Both launch extras are read each time CE setup finishes.
        val extraCommentMentionInfo = launchIntent?.getStringExtra(EXTRA_COMMENT_MENTION_INFO)
        if (extraCommentMentionInfo != null) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "【PelteLioFragment】【onCESetUpDone】: $extraCommentMentionInfo")
            }
            val mentionInfo = gsonLazy.value.fromJson(
                extraCommentMentionInfo,
                DeepLinkMentionInfo::class.java
            )
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "【PelteLioFragment】【onCESetUpDone】: mentionInfo :$mentionInfo")
            }
            // A thread is only selected when the guid is non-empty and the note is editable.
            // Pending state is cleared before the 600 ms pause. The job runs in lifecycleScope, so
            // it is cancelled with the fragment's lifecycle.
            if (mentionInfo.threadGuid.isNotEmpty() && isEditable2) {
                lifecycleScope.launch {
                    clearPendingState()
                    delay(600)
                    getCommentViewModel().selectThread(
                        mentionInfo.threadGuid,
                        false
                    )
                }
            }
        }
        // Scrolls to the bottom 600 ms after setup, for notes opened with this extra set to true.
        if (launchIntent?.getBooleanExtra(EXTRA_FROM_CYRILIN_ONLINE_DATA, false) == true) {
            lifecycleScope.launch {
                delay(600)
                getCommandDispatcher()?.scrollToBottom()
            }
        }
    }

    override fun showNotebookPicker() {
        Tracker.trackEvent("peltelio", "note_more", "more_click_movenote", createActionMap())
        super.showNotebookPicker()
    }

    override fun onDraftBound(metaInfo: MetaInfo?) {
        // Only acts right after onAfterSave has set isSheetExpanded. It stores the marker data as
        // Base64-encoded JSON under "obnevio.marker". If there is no marker data, the flag stays
        // set.
        if (isEditingLocked() && !hasUnsavedContent() && isSheetExpanded) {
            if (getRichTextComposerCe()?.cyrilinData != null) {
                metaInfo?.putAppData(
                    "obnevio.marker",
                    Base64Util.encodeBase64(getRichTextComposerCe()?.cyrilinData?.toJson())
                )
                isSheetExpanded = false
                logging3.Timber.i { "笔记名称修改" + getRichTextComposerCe()?.cyrilinData?.title + ",修改metaInfo" }
            }
        }
    }

    fun setFormattingBarEnabled(isTableMode: Boolean) {
        // Table mode turns off the AI assistant and skips pushing the title. Otherwise the editor
        // text, or an empty string if it is null, becomes the title.
        formattingBar?.setAiAssistantEnabled(!isTableMode)
        if (!isTableMode) {
            val title = editorView.text?.toString() ?: ""
            (composer as RichTextComposerCe).commandDispatcher?.setTitle(title)
        }
    }

    override fun getCeNote(contentClass: ContentClass?): EditorMode {
        return EditorMode.CE_PESO
    }

    fun clearCommandState() {
        getCommandDispatcher()?.clearAll()
    }

    fun resetCommandState() {
        getCommandDispatcher()?.cut()
    }

    /**
     * MARKER notes count as editing-locked. isEditorLocked checks MARKER_PAPER_MINI_BOOK instead.
     */
    override fun isEditingLocked(): Boolean {
        val contentClass = attachmentManager?.draft?.contentClass
        return contentClass == ContentClass.MARKER
    }

    override fun getMenuIcon(): MaterialMenuDrawable.IconState {
        if (materialMenu != null && homeIcon != null) {
            materialMenu!!.setColor(
                getThemeColor(
                    requireActivity(),
                    if (isUriTaskRunning) R.attr.checkboxBorder else R.attr.checkboxCheck
                )
            )
        }
        // While a URI task runs, the icon is CHECK when visible and ARROW otherwise. The tint is
        // only applied when both materialMenu and homeIcon exist.
        return if (isUriTaskRunning) {
            if (isVisibleToUser()) MaterialMenuDrawable.IconState.CHECK
            else MaterialMenuDrawable.IconState.ARROW
        } else {
            super.getMenuIcon()
        }
    }

    @MainThread
    override fun refreshToolbar() {
        trackAddComment("longpress_selection")
        reloadComments()
    }

    /**
     * All conditions must hold, including a matching guid, no unsaved content and a synced note.
     */
    fun isEligibleForEdit(guid: String): Boolean {
        return getNoteGuid() == guid &&
                !isRedoEnabled &&
                !hasUnsavedContent() &&
                isEditingLocked() &&
                inlineEditing &&
                isVisibleToUser() &&
                isSynced()
    }

    override fun isEditorLocked(): Boolean {
        val contentClass = attachmentManager?.draft?.contentClass
        return contentClass == ContentClass.MARKER_PAPER_MINI_BOOK
    }

    /**
     * Only runs for MARKER notes whose header title was changed away from a non-empty marker
     * title. It sets isSheetExpanded so the next onDraftBound writes the updated marker data into
     * the draft.
     */
    override fun onAfterSave() {
        if (isEditingLocked() &&
            !hasUnsavedContent() &&
            getRichTextComposerCe()?.isSscMarker != true &&
            (getRichTextComposerCe()?.cyrilinData?.title?.isNotEmpty() == true) &&
            noteHeaderView?.titleText != getRichTextComposerCe()?.cyrilinData?.title
        ) {
            // One-shot handoff flag. onDraftBound clears it after copying the marker data into the
            // draft's app data.
            isSheetExpanded = true

            val appData =
                CyriLinRepository.getNoteAppData(account, getNoteGuid(), isLinkedNotebook)
            // The header title is written into the stored app data first, so the composer,
            // dispatcher, repository and published update all carry the same new title.
            appData.title = noteHeaderView!!.titleText
            getRichTextComposerCe()?.cyrilinData = appData
            getCommandDispatcher()?.updateBookInfo(appData)
            CyriLinRepository.saveNoteAppData(
                account,
                getNoteGuid(),
                isLinkedNotebook,
                appData
            )
            // Marked dirty only after the save, so the dirty record refers to the data just
            // written.
            CyriLinRepository.markNoteDirty(account, getNoteGuid(), isLinkedNotebook)
            publishBookUpdate(appData)
            logging3.Timber.i { "笔记名称修改" + appData.title + ",修改marker书籍名称" }
        }
    }

    override fun initNoteHeaderView2() {
        super.initNoteHeaderView2()
        if (!isOutlineNote()) {
            formattingBar?.hideCommentButtons()
        } else {
            formattingBar?.showCommentButtons()
        }
        getCommentViewModel().fetchProfileInfo(getLinkedNotebookGuid(), profileId)
    }

    override fun updateEditable(editable: Boolean) {
        super.updateEditable(editable)
        // When the note becomes read-only, the current comment thread is dropped and the bottom
        // sheet hidden, after super has run.
        if (!editable) {
            getCommentViewModel().clearCurrentThread()
            hideBottomSheet()
        }
    }

    fun fillFonts(fillFonts: ArrayList<Font>) {
        getCommandDispatcher()!!.setCloudFontInfo(fillFonts)
    }

    fun clearPendingState() {
        pendingState.clear()
    }

    fun dispatchStrings(
        fontName: String?,
        fontPath: String?
    ) {
        getCommandDispatcher()?.setDateTaskInfo(fontName, fontPath)
    }

    override fun isOutlineNote(): Boolean {
        val contentClass = attachmentManager?.draft?.contentClass
        // A null content class means the note is not an outline note.
        return contentClass != null && ContentUtils.isSpecialSource(contentClass)
    }

    fun setMenuView(commentPlaceholder: View?) {
        this.commentPlaceholder = commentPlaceholder
    }

    /**
     * If the fragment is detached, exited or has no root view, it returns false without calling
     * super.
     */
    override fun onSyncBroadcast(context: Context?, intent: Intent?): Boolean {
        if (!isAttachedToActivity || mbIsExited || rootView == null) {
            return false
        } else {
            if ("com.obnevio.action.ACTION_RESOURCE_UPLOADED" == intent?.action) {
                val extras = intent.extras
                val attachments = ArrayList<Attachment>()
                var isLinkedFlag = false
                // If extras are missing, an empty attachment list is still sent, with the linked
                // flag false. Only AttachmentCe instances matching the hash are sent.
                if (extras != null) {
                    (composer as RichTextComposerCe).attachments.findByHash(
                        extras.getString("hash")
                    )?.forEach { attachment ->
                        if (attachment is AttachmentCe) {
                            attachments.add(attachment)
                        }
                    }
                    isLinkedFlag =
                        DebugLogger.isFlagSet(extras.getInt("is_linked_flag"))
                }
                getCommandDispatcher()!!.sendResources(
                    attachments,
                    isLinkedFlag,
                    true,
                    true,
                    isAiMedia = this is AIMediaNoteFragment
                )
            }
            return super.onSyncBroadcast(context, intent)
        }
    }
}
