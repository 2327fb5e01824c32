package com.obnevio.peltelio.note

import android.content.ContentValues
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.evernote.Evernote
import com.evernote.android.ce.event.CyriLinShareEvent
import com.evernote.client.tracker.Tracker
import com.evernote.database.type.Resource
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.beans.CommentThread
import com.evernote.publicinterface.ProviderContract
import com.evernote.task.ui.activity.TaskHomeCallbacks
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.DraftResourceQueries
import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.ToastUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obnevio.R
import com.obnevio.cyrilin.net.CyriLinNetRepository
import com.obnevio.peltelio.ai.viewmodel.AiAssistantViewModel
import com.obnevio.peltelio.comment.view.CommentInputView
import com.obnevio.peltelio.comment.view.adapter.CommentAdapter
import com.obnevio.peltelio.comment.viewmodel.CommentViewModel
import com.obnevio.peltelio.note.widget.CoordinatorLayoutEx
import com.obnevio.peltelio.outline.bean.MindMapBlockAttachment
import com.obnevio.peltelio.views.FormattingBarView
import com.obnevio.wallet.TranscriptionsPaymentActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Tree
import java.net.SocketTimeoutException

class PelteLioFragment : CeNoteFragment() {

    companion object {
        /**
         * Held in the companion object, so it is shared by all instances of this fragment.
         */
        private var currentTag: String? = null
    }

    private var coordinatorLayout: CoordinatorLayoutEx? = null

    private var bottomSheetBehavior: BottomSheetBehavior<RelativeLayout>? = null

    private var backEditSheetBehavior: BottomSheetBehavior<LinearLayout>? = null

    private var contentContainer: ViewGroup? = null

    private var bottomSheet: RelativeLayout? = null

    private var scrollView2: NestedScrollView? = null

    private var bottomView: View? = null

    private var formattingBar: FormattingBarView? = null

    private var bottomPanelShown = false

    private var commentInput: CommentInputView? = null

    private var commentBar: View? = null
    private var commentResolved: View? = null
    private var commentBottomBarReopen: View? = null
    private var commentBottomMask: View? = null

    private lateinit var mCommentAdapter: CommentAdapter

    private var noteMenuShown = false
    private var noteMenuPending = false

    private val commentViewModel: CommentViewModel by viewModels()

    private val aiViewModel: AiAssistantViewModel by viewModels()

    private val cyriLinNetRepository by lazy { CyriLinNetRepository() }

    private fun resetLayoutHeight() {
        // Both heights throw if bottomSheet is null, and bottomSheet must already be measured,
        // since measuredHeight is 0 before its first measure pass.
        scrollView2?.layoutParams?.height = bottomSheet?.measuredHeight!!
        scrollView2?.getChildAt(0)?.layoutParams?.height = bottomSheet?.measuredHeight!!
        // Only after the scroll view and its first child match the sheet height is it scrolled
        // back to the top and nested scrolling turned back on.
        scrollView2?.smoothScrollTo(0, 0)
        bottomSheet?.requestLayout()
        scrollView2?.isNestedScrollingEnabled = true
    }

    /**
     * Any exception from allResources becomes null. TextUtils.equals treats two nulls as equal, so
     * a null hash matches the first resource whose hash is also null.
     */
    private fun findResourceByHash(resourceHash: String?, force: Boolean = false): DraftResource? {
        return runCatching {
            mNote.allResources(force).firstOrNull { TextUtils.equals(it.hash, resourceHash) }
        }.getOrNull()
    }

    private fun trackAction(action: String?) {
        // Only "add_sketch" is tracked as an editor action; every other value, null included, is
        // tracked as a block selection.
        if ("add_sketch" == action) {
            Tracker.trackEvent("peltelio", "note_editor_action", action, createActionMap())
        } else {
            Tracker.trackEvent("peltelio", "block_selection", action, createActionMap())
        }
    }

    private val richTextComposerCe: RichTextComposerCe?
        get() = if (composer != null) composer as RichTextComposerCe else null

    // Without an alternate icon the base icon is tinted grey or green; otherwise one of the two icons is picked.
    private fun tintIcon(resId: Int, icon: Int? = null, tracking: Boolean = isReadOnlyMode()): Drawable {
        val drawable: Drawable
        if (icon == null) {
            drawable = DrawableCompat.wrap(appContext.resources.getDrawable(resId, null))
            drawable.setTint(Color.parseColor(if (tracking) "#9696A5" else "#00BF66"))
        } else {
            drawable = appContext.resources.getDrawable(if (tracking) icon else resId, null)
        }
        return drawable
    }

    private fun findDraftResource(resourceHash: String): DraftResource? {
        val result = DraftResourceQueries.queryDraftResourcesByHashes(
            account,
            noteGuid,
            isLinked,
            listOf(resourceHash),
            TaskHomeCallbacks(this)
        )

        // One hash is queried, so only the first match is used; a null or empty result gives null.
        return if (result != null && result.size > 0) result[0] else null
    }

    private fun handleEverPaperBlockShare(event: CyriLinShareEvent) {
        if (composer != null) {
            // The share request runs on the IO dispatcher and its result is handled back on Main.
            // Nothing happens when there is no composer.
            lifecycleScope.launch(Dispatchers.Main) {
                showProgressDialog2(R.string.everamrker_extract_share_wait)
                try {
                    val result = withContext(Dispatchers.IO) {
                        cyriLinNetRepository.share(event)
                    }
                    onShareExtractResult(result, event)
                } catch (ste: SocketTimeoutException) {
                    hideProgressDialog2()
                    ToastUtils.show(R.string.everamrker_extract_share_timeout)
                }
            }
        }
    }

    private fun onNoteSynced(tree: Tree, hash: String) {
        // The isLoggable check skips the log call when this level is off.
        if (tree.isLoggable(3, null)) {
            tree.log(3, null, null, "downloadResource():: sync note callback.")
        }
        // downloadExistingResource is passed as a callback, so it runs only once loadExistingNote
        // calls it back.
        loadExistingNote(intent, false, { downloadExistingResource(tree, this, hash) }, false)
    }

    private fun hideBottomSheet() {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        bottomView?.visibility = View.GONE
    }

    private fun onCommentButtonClick(v: View) {
        commentViewModel.selectNextThread()
    }

    private fun onRichTextTipClick(v: View) {
        trackRteEvent("click_rte_tip_bar")
        beginEditing()
    }

    private fun onMindMapAttachmentReady(uri: Uri?, block: MindMapBlockAttachment, length: Long) {
        addAttachment(uri, 13, block.filename, block.mime, length, block.enml, false)
    }

    /**
     * A null thread changes nothing.
     */
    private fun updateCommentThread(thread: CommentThread?) {
        thread?.let {
            if (thread.isResolved) {
                commentResolved?.visibility = View.VISIBLE
                commentBar?.visibility = View.GONE
                commentBottomBarReopen?.visibility = View.VISIBLE
            } else {
                commentResolved?.visibility = View.GONE
                commentBar?.visibility = View.VISIBLE
                commentBottomBarReopen?.visibility = View.GONE
            }

            // This runs after the resolved check, so an unsynced note hides all three comment bars
            // whatever the thread state.
            if (!isSynced()) {
                commentResolved?.visibility = View.GONE
                commentBar?.visibility = View.GONE
                commentBottomBarReopen?.visibility = View.GONE
            }
            // Comments are set before the thread, and notifyDataSetChanged redraws every row.
            mCommentAdapter.setComments(thread.comments)
            mCommentAdapter.setThread(thread)
            mCommentAdapter.setShowActions(fullScreenMode)
            mCommentAdapter.notifyDataSetChanged()
        }
    }

    private fun insertResourceRecord(resource: Resource, noteGuid: String?) {

        // 25 is only the initial capacity; fewer keys are put.
        val values = ContentValues(25)

        // Every insert gets a fresh random guid, so the same resource inserted twice makes two
        // rows.
        values.put("guid", Evernote.randomUuid())
        values.put("note_guid", noteGuid)
        values.put("mime", resource.mMime)
        values.put("width", resource.mWidth)
        values.put("height", resource.mHeight)
        values.put("usn", resource.mUSN)
        values.put("length", resource.mLength)
        values.put("hash", resource.mResourceHash)
        values.put("camera_make", resource.mCameraMake)
        values.put("camera_model", resource.mCameraModel)
        values.put("filename", resource.mFileName)
        values.put("resource_file", resource.mResourceFile)
        values.put("dirty", true)
        values.put("cached", false)
        values.put("reco_cached", false)
        val valuesList = ArrayList<ContentValues>(1)
        valuesList.add(values)
        DisplayUtils.bulkInsert(account, valuesList, true, ProviderContract.ResourcesTable.CONTENT_URI)
    }

    fun isCurrentBlock(mediaId: String?): Boolean {
        // True only while editing is locked; a null mediaId matches when currentMediaId is also
        // null.
        return editingLocked() && currentMediaId() == mediaId
    }

    override fun onPreSaveHook() {
        TranscriptionsPaymentActivity.startWithOfferCode(mActivity, "transcriptions_note_banner")
        Tracker.trackEvent(
            "transcriptions",
            "accepted_upsell",
            "transcriptions_note_banner",
            null,
            mapOf("page" to "peltelio")
        )
    }

    fun checkUnsavedContent(): Boolean {
        // An active audio recording counts as unsaved content whatever the composer state.
        if (!isAudioActive()) {
            val ce = richTextComposerCe
            // Without audio, returns true only when a composer exists and reports
            // isSavedInAccount.
            if (ce == null || !ce.isSavedInAccount) {
                return false
            }
        }
        return true
    }

    fun dismissNoteMenu() {
        // The flags are cleared on the calling thread at once; the view changes run on the UI
        // thread, where requireActivity throws if the fragment is detached.
        noteMenuShown = false
        noteMenuPending = false
        requireActivity().runOnUiThread {
            if (isSynced()) {
                formattingBar?.visibility = View.VISIBLE
            } else {
                showReadOnlyBar()
            }
            coordinatorLayout?.setNoteMenuShown(false)
        }
    }

}
