package com.obnevio.peltelio.note

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.annotation.MainThread
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.obnevio.rxbus.RxBus as EventBus
import com.evernote.Evernote
import com.evernote.android.ce.event.CyriLinShareEvent
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NoteAttachmentDialog.AttachmentType
import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.LocaleUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obnevio.R
import com.obnevio.cyrilin.note.dialog.InnerDialog
import com.obnevio.cyrilin.note.dialog.PaperMiniShareDialog
import com.obnevio.cyrilin.note.model.CyriLinAppData
import com.obnevio.cyrilin.note.model.CyriLinBookUpdateEvent
import com.obnevio.cyrilin.note.model.CyriLinShareResponse
import com.obnevio.mindmap.MindMapMode
import com.obnevio.peltelio.comment.dialog.ShareToMentionMembersDialog
import com.obnevio.peltelio.comment.view.CommentInputView
import app.cyrilin.CyriLinRepository
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch
import logging3.Tree
import outline.OutlineHelper

open class PelteLioFragment : CeNoteFragment() {

    private var backEditSheetBehavior: BottomSheetBehavior<LinearLayout>? = null
    private var tipView: View? = null
    private var reallyShow = false
    private var isReloading = false
    private var convertBannerContainer: ViewGroup? = null

    // 是否正在下载资源
    private var downloading = false
    private var commentInput: CommentInputView? = null
    private var commentCountText: TextView? = null
    private var hasPendingTrial = false
    private var isMentionEnabled = false
    private var hasPendingUpdate = false
    private var bookUpdated = false

    /**
     * Handles the share-extract reply. Success opens at most one share dialog, since both dialog
     * kinds use the same "CyriLinShareExtract" tag and an existing one is checked for first.
     * Any other result, including a null response, shows a toast.
     */
    private fun onShareExtractResult(response: CyriLinShareResponse?, event: CyriLinShareEvent) {
        dismissLoadingDialog()
        if (response != null && response.isSuccess()) {
            if (isCyriLinNote()) {
                val appData = getRichTextComposerCe()?.cyrilinData
                if (appData != null) {
                    // Skips showing a second dialog if one with this tag is already attached, e.g.
                    // when the reply arrives twice.
                    if (childFragmentManager.findFragmentByTag("CyriLinShareExtract") == null) {
                        InnerDialog(appData, event).show(childFragmentManager, "CyriLinShareExtract")
                    }
                }
            } else if (isPaperMiniNote()) {
                if (childFragmentManager.findFragmentByTag("CyriLinShareExtract") == null) {
                    PaperMiniShareDialog(event).show(childFragmentManager, "CyriLinShareExtract")
                }
            }
        } else {
            val content = response?.content
            // Chinese locales use message and others use enMessage; a null text or a null response
            // falls back to the generic failure string.
            val message = (if (LocaleUtil.isChineseLocale(resources.configuration.locale)) {
                content?.message
            } else {
                content?.enMessage
            }) ?: getString(R.string.cyrilin_share_extract_failed)
            Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show()
        }
    }

    private fun onCountChanged(count: Pair<Int, Int>) {
        commentCountText?.text = "${count.first} / ${count.second}"
    }

    private fun showFreeTrial() {
        // Posted to the UI thread because the paywall touches views and this may be called from a
        // worker thread.
        mActivity.runOnUiThread { CeNoteFragment.showPaywall(this, "Super note free trial.", false, false) }
    }

    /**
     * Applies book info returned from the edit screen. Null input is ignored.
     */
    private fun applyEditedBook(appData: CyriLinAppData?) {
        if (appData == null) {
            return
        }
        appData.setShareNote(hasUnsavedContent())
        val ce = getRichTextComposerCe()
        appData.setShorthand(ce?.isSscMarker ?: false)
        val dispatcher = getCommandDispatcher()
        dispatcher?.updateBookInfo(appData)

        // 编辑前的偏移量，变化时需要刷新编辑器
        val originalOffset = getRichTextComposerCe()?.cyrilinData?.getEditorOffset() ?: 0L
        getRichTextComposerCe()?.cyrilinData = appData

        if (originalOffset != appData.getEditorOffset()) {
            getRichTextComposerCe()?.updateEditorOffset()
        }

        // The app data is saved first, then the note is marked dirty so the change gets synced.
        CyriLinRepository.saveNoteAppData(getAccount(), getNoteGuid(), isLinked, appData)
        CyriLinRepository.markNoteDirty(getAccount(), getNoteGuid(), isLinked)

        publishBookUpdate(appData)

        // Compared against the trimmed original title, so a difference only in surrounding spaces
        // does not rename the note.
        if (appData.getTitle() != titleView!!.getOriginTitle().trim()) {
            titleView?.setNoteTitle(appData.getTitle())
            markNoteChanged()
            logging3.Timber.i { "书籍名称修改:" + appData.getTitle() + ":修改当前笔记名称:" + titleView!!.getOriginTitle() }
        }
        logging3.Timber.i { "Marker笔记AppData已更新:::" + getNoteGuid() + '=' + getCyriLinAppData() }
        notifyMarkerBookInfoUpdate("onEditBookResult")
    }

    private fun onMentionTextSelected(text: String) {
        commentInput?.setInputText(text)
    }

    private fun onAddOutlineClick() {
        trackEvent("peltelio_outline", "block_selection", "click_add_outline")
        OutlineHelper.open(
            mActivity as EvernoteFragmentActivity,
            MindMapMode.OUTLINE,
            true,
            noteGuid = getNoteGuid(),
            callback = OutlineCallback(this)
        )
    }

    private fun onInsertPhotoClick() {
        addingAttachments = true
        trackEvent("peltelio", "block_selection", "insert_block_photo_taken")
        setBlockPanelVisible(false)
        dismissBlockMenu()
    }

    private fun onConvertBannerClose(hideCheckBox: ImageView) {
        trackConvertBanner("click_close")
        if (hideCheckBox.isSelected) {
            // Records the note guid as a key in this preferences file when the hide box is
            // checked.
            Evernote.getAppContext().getSharedPreferences("rte_convert_hidden_list", Context.MODE_PRIVATE)
                .edit().putString(getCurrentNoteGuid(), "").apply()
        }
        convertBannerContainer?.visibility = View.GONE
    }

    private fun onBackEditTouch(): Boolean {
        backEditSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        // Returns false so the touch is not consumed and still reaches the underlying view.
        return false
    }

    /** 重载笔记（重新进入编辑器） */
    @MainThread
    private fun reloadNote() {
        // Set before the editor is prepared and reloaded so that code running during the reload
        // can tell it is a reload.
        isReloading = true
        prepareEditor()
        val dispatcher = getCommandDispatcher()
        dispatcher?.reload()
        logging3.Timber.i { "marker note###" + getNoteGuid() + " reload note" }
    }

    private fun onExistingNoteInitialized(tree: Tree, hash: String) {
        if (tree.isLoggable(3, null)) {
            tree.log(3, null, null, "downloadResource():: init existing note callback.")
        }
        // Looks in the ENML resources first, then falls back to the database copy.
        var resource = getEnmlResource(hash, true)
        if (resource == null) {
            if (tree.isLoggable(3, null)) {
                tree.log(3, null, null, "downloadResource():: enml res is null.")
            }
            resource = getDbResource(hash)
        }
        // Cleared even when no resource was found, so a later download can start again.
        downloading = false
        if (resource == null && tree.isLoggable(3, null)) {
            tree.log(3, null, null, "downloadResource():: meta in db res is null.")
        }
        if (resource != null) {
            if (tree.isLoggable(3, null)) {
                tree.log(3, null, null, "downloadResource():: get attachment from server is $resource")
            }
            val composer = composer
            if (composer != null) {
                (composer as RichTextComposerCe).updateAttachment(createAttachment(resource), true)
            }
        }
    }

    private fun createAttachment(resource: DraftResource): AttachmentCe {
        val attachmentCe = AttachmentCe(context, 0, null, resource, false)
        return attachmentCe
    }

    private fun onMentionsLoaded(mentions: List<*>) {
        commentInput?.setAtMentions(mentions)
    }

    private fun onEditBookResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // A bad or mismatched extra is logged instead of crashing; a wrong type becomes null
            // through as? and is ignored by applyEditedBook.
            runCatching {
                val extra = result.data?.getSerializableExtra("extra_data")
                applyEditedBook(extra as? CyriLinAppData)
            }.exceptionOrNull()?.let {
                logging3.Timber.e(it) { "编辑书籍信息回传值异常" }
            }
        }
    }

    // 发布更新通知
    private fun publishBookUpdate(appData: CyriLinAppData) {
        // Flagged before the event is posted so the state is already set when subscribers run.
        bookUpdated = true
        EventBus.getDefault().post(CyriLinBookUpdateEvent(getNoteGuid(), appData))
    }

    private fun onInsertFileClick() {
        addingAttachments = true
        trackBlockInsert("insert_block_video")
        openAttachment(AttachmentType.ATTACH_FILE)
    }

    private fun shareToMentionMembers(recipients: List<*>) {
        lifecycleScope.launch {
            showShareToMentionMembersDialog(recipients)
        }
    }

    private fun onInsertRelatedNoteClick() {
        addingAttachments = true
        dismissBlockMenu()
        Tracker.trackEvent("peltelio", "block_selection", "insert_block_relate_notes", getTrackingLabel())
        openRelatedNotes(null)
    }

    private suspend fun showShareToMentionMembersDialog(recipients: List<*>): Any? {
        getCommentViewModel().trackClick("click_att")
        // Suspends until the dialog's confirm listener fires and resumes with its result.
        return suspendCoroutine { continuation ->
            val dialog = ShareToMentionMembersDialog()
            dialog.setOnConfirmListener { continuation.resume(it) }
            dialog.arguments = bundleOf(
                "RECIPIENT_UNAUTHORIZED" to recipients,
                "GUID" to getCurrentNoteGuid()
            )
            dialog.show(childFragmentManager, "ShareToMentionMembersDialog")
        }
    }

    private fun onTipClose() {
        tipView?.visibility = View.GONE
    }

    companion object {
        private var currentFontName: String? = null
    }
}
