package com.obnevio.peltelio.note

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.ce.beans.Comment
import com.evernote.note.composer.richtext.ce.beans.YSelectionInfo
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.AccountUtils
import com.evernote.util.KeyboardVisibilityDetector
import com.evernote.util.ToastUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.discoveryinxiang.util.ShareImageHelper
import com.obnevio.cyrilin.core.MarkerOfflineAndOnlineDataController
import com.obnevio.cyrilin.note.data.CyriLinNoteDataCollector
import com.obnevio.cyrilin.note.model.CyriLinExtractData
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import com.obnevio.membership.MembershipListener
import com.obnevio.peltelio.CloudFontViewModel
import com.obnevio.peltelio.ai.view.AiAssistantRecyclerView
import com.obnevio.peltelio.ai.viewmodel.AiAssistantViewModel
import com.obnevio.peltelio.comment.view.CommentInputView
import com.obnevio.peltelio.comment.view.adapter.CommentAdapter
import com.obnevio.peltelio.comment.viewmodel.CommentViewModel
import com.obnevio.peltelio.note.widget.CoordinatorLayoutEx
import com.obnevio.peltelio.views.FormattingBarView
import com.obnevio.peltelio.views.RenameAttachmentDialog
import com.obnevio.peltelio.views.SmartTableMaskView
import guid.GuidHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging2.Logger2 as LogFactory
import logging2.Logger2 as Logger
import cyrilin.model.CyriLinBook
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

open class PelteLioFragment : CeNoteFragment() {
    companion object {
        const val PELTELIO_TRACK_ID = 0
        /**
         * Lives in the companion object, so it is shared by every instance of this fragment.
         */
        private var currentFontName: String? = null
    }


    private var pendingAttachment: Attachment? = null
    private var isCeSetupDone = false
    private var coordinatorLayout: CoordinatorLayoutEx? = null
    private var bottomSheetBehavior: BottomSheetBehavior<RelativeLayout>? = null
    private var backEditSheetBehavior: BottomSheetBehavior<LinearLayout>? = null
    private var aiContainer: ViewGroup? = null
    private var bottomSheet: RelativeLayout? = null
    private var scrollView2: NestedScrollView? = null
    private var bottomLayout: LinearLayout? = null
    private var aiAssistantRecyclerView: AiAssistantRecyclerView? = null
    private var aiFreeIcon: View? = null
    private var aiTranslatePanelStub: ViewStub? = null
    private var aiTranslatePanelView: View? = null
    private var formattingBar: FormattingBarView? = null
    private var smartTableMask: SmartTableMaskView? = null
    private var keyboardDetector: KeyboardVisibilityDetector? = null
    private var initialized2 = false
    private var isCommentPanelVisible = false
    private var isAiPanelShown = false
    private var commentPanelContainer: ViewGroup? = null
    private var isCommentMode = false
    private var commentLayout: View? = null
    private var commentInput: CommentInputView? = null
    private var commentBar: View? = null
    private var commentResolved: View? = null
    private var commentBottomBarReopen: View? = null
    private var commentBottomBarEdit: View? = null
    private var commentBottomMask: View? = null
    private var commentCountText: TextView? = null
    private var commentStub: ViewStub? = null
    private var commentPlaceholder: View? = null
    private var commentAdapter: CommentAdapter? = null
    private var isBannerShown = false
    private var isCommentListLoaded = false
    private var isCommentInputShown = false
    private var markerSetupRequested = false
    private var markerStateChecked = false
    private var bookUpdated = false
    private var isToolbarHidden = false
    private var isFirstResume = false
    private var cloudFontViewModel: CloudFontViewModel? = null
    private val classLogger: Logger = LogFactory.forTag("javaClass")

    private val layoutMode: Int = 1002

    private var commandPosition: Int = -1

    private var currentTab: String = ""

    /**
     * The note guid is read when the view model is first created, not when the fragment is
     * constructed.
     */
    private val commentViewModel: CommentViewModel by viewModel { parametersOf(getCommentNoteGuid()) }

    private val gson: Gson by inject()

    private val commentCallback = object : CommentViewModel.CommentViewActions {
        override fun onThreadLoaded() {
            ToastUtils.show(R.string.comment_comment_limit_size)
        }

        override fun onSendSucceeded() {
            getHostActivity()?.let {
                ShareImageHelper.showLoadingDialog(it, R.string.comment_checking_members, true, false, null)
            }
        }

        override fun onSendFailed() {
            ToastUtils.show(R.string.comment_authentication_error)
        }

        override fun onThreadDeleted() {
            ToastUtils.show(R.string.comment_version_not_support)
        }

        override fun onCommentLimitReached() {
            ToastUtils.show(R.string.comment_error_deleted)
        }

        override fun onThreadResolved() {
            ShareImageHelper.dismissLoadingDialog()
        }

        override fun onThreadReopened() {
            ToastUtils.show(R.string.comment_thread_limit_size)
        }

        override fun showThreadNotPrepareError2() {
            ToastUtils.show(R.string.comment_new_error_not_prepared)
        }

    }

    private val aiViewModel: AiAssistantViewModel by viewModel()


    private val materialVipListener: MembershipListener = MembershipChangeListener(this)

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * registerForActivityResult has to run before the fragment is created, which is why it sits in
     * a property initializer and not in a later callback.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onActivityResultReceived(result)
        }


    private fun showRenameAttachmentDialog(fileName: String?, context: Context, attachment: Attachment?) {
        if (attachment != null) {
            // The new name is written onto the attachment before the dialog opens. A null
            // attachment shows nothing.
            attachment.mFileName = fileName
            val dialog: Dialog = RenameAttachmentDialog(
                getLinkedNotebookGuid() ?: "",
                attachment,
                isLinkedNote,
                context,
                getCommandDispatcher(),
                this is AIMediaNoteFragment
            )
            dialog.show()
        }
    }

    private fun onCommentCancelClicked(view: View) {
        commentViewModel.cancelEditing()
        closeCommentPanel()
    }

    // A selection switches the bottom bar from formatting to comments
    private fun onSelectionInfoChanged(info: YSelectionInfo?) {
        // A null selection hides the comment bar and brings the formatting bar back.
        if (info != null) {
            commentLayout?.visibility = View.VISIBLE
            formattingBar?.visibility = View.GONE
            // showCommentInput suspends, so it runs in lifecycleScope and is cancelled with the
            // lifecycle.
            lifecycleScope.launch {
                showCommentInput()
            }
        } else {
            commentLayout?.visibility = View.GONE
            formattingBar?.visibility = View.VISIBLE
        }
    }

    /**
     * Filters marker data by book, then either sends it to the editor or records it for later. The
     * order of the checks decides which of these happens.
     */
    private suspend fun consumeMarkerData(isRealtime: Boolean, data: CyriLinExtractData) {
        // When this check on the data holds, the note guid is compared with the guid resolved from
        // the fixed literal instead of with data.bookGuid.
        val isSameBook = if (com.airbnb.lottie.r0_2.g(data)) {
            getNoteGuid() == GuidHelper.resolveGuid(true, "1111-1111-1111-1111")
        } else {
            data.bookGuid == getNoteGuid()
        }
        if (!isSameBook) {
            return
        }
        // The editor is not the foreground activity
        if (getHostActivity() != AccountUtils.visibility().getCurrentActivity()) {
            // The tip is shown on the main dispatcher; this suspend function does not assume the
            // caller's dispatcher.
            withContext(Dispatchers.Main) {
                showMarkerDataTip()
            }
            return
        }
        // The data is dropped here, with only a log line, while the note is deleted or the CE
        // setup has not finished.
        if (isDeletedNote() || !isCeSetupDone) {
            logging3.Timber.i { "${getNoteGuid()} isDeletedNote:${isDeletedNote()} isCeSetupDone:$isCeSetupDone didn't consume marker data" }
            return
        }
        // The data is sent straight to the editor only when it is both in edit mode and ready. It
        // is then recorded with true.
        if (isEditMode() && isEditorReady()) {
            getCommandDispatcher()?.sendMarkerData(data)
            CyriLinNoteDataCollector.recordMarkerData(data, isRealtime, true, getNoteGuid())
            return
        }
        // The flag is set before switching to the main thread, so repeated calls ask for edit mode
        // only once. Nothing shown here resets it.
        if (!markerSetupRequested) {
            markerSetupRequested = true
            withContext(Dispatchers.Main) {
                enterEditModeForMarker()
            }
        }
        // Recorded with null because the data was not delivered to the editor on this path.
        CyriLinNoteDataCollector.recordMarkerData(data, isRealtime, null, getNoteGuid())
    }

    private fun onDeleteCommentConfirmed(comment: Comment, dialog: DialogInterface, which: Int) {
        // The event is tracked before the delete, and the dialog is closed only after the delete
        // has been requested.
        commentViewModel.trackEvent("click_ok")
        commentViewModel.deleteComment(comment)
        dialog.dismiss()
    }

    private fun createDraftResource(cursor: Cursor): DraftResource {
        val resource = DraftResource(cursor, isLinkedNote)
        // A missing or empty URI is rebuilt from the user id, the linked flag, the note guid and
        // the resource hash.
        if (resource.getUri() == null || TextUtils.isEmpty(resource.getUri().toString())) {
            resource.setUri(
                ProviderContract.ResourceUris.buildUri(
                    getAccount().getUserId(),
                    isLinkedNote,
                    resource.mNoteGuid,
                    resource.getHashHex()
                )
            )
        }
        return resource
    }

    /**
     * Makes the scroll view as tall as the peek height, or 0 when there is no behavior, and lets
     * its first child wrap its content.
     */
    private fun resetBottomSheetLayout() {
        val layoutParams = scrollView2?.layoutParams
        if (layoutParams != null) {
            layoutParams.height = bottomSheetBehavior?.peekHeight ?: 0
        }
        val childParams = scrollView2?.getChildAt(0)?.layoutParams
        if (childParams != null) {
            childParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // Changing layout params in place does not lay the views out again, so a layout pass is
        // requested explicitly.
        bottomSheet?.requestLayout()
        scrollView2?.isNestedScrollingEnabled = true
    }

    private fun onCommentMaskClicked(view: View) {
        closeCommentPanel()
    }

    private fun notifyMarkerBookInfoUpdate(msg: String) {
        // bookUpdated is cleared before the editor data is checked. An update with no editor data
        // is therefore dropped, not retried.
        if (bookUpdated && MarkerStatusControllerComponent.isMarkerConnecting()) {
            bookUpdated = false
            val ce = getRichTextComposerCe()
            val editorCyriLinData = ce?.editorCyriLinData ?: return
            lifecycleScope.launch {
                MarkerOfflineAndOnlineDataController.updateMarkerBook(
                    CyriLinBook(getNoteGuid(), editorCyriLinData),
                    1
                )
                logging3.Timber.i { "notifyMarkerBookInfoUpdate in editor when $msg" }
            }
        }
    }

    private fun onNotRemindAgainClicked(checkView: ImageView, view: View) {
        trackClickEvent("click_not_remind_again")
        // Only flips the check mark; the click is tracked every time, whichever way it goes.
        checkView.isSelected = !checkView.isSelected
    }

}
