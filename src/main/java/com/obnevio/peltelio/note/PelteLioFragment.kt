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
import com.obnevio.discoveryinxiang.DiscoveryUpdateObserver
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate
import android.database.ContentObserver
import kotlinx.coroutines.withContext
import logging2.Logger2 as LogFactory
import cyrilin.model.CyriLinBook
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf
import android.app.Activity
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.annotation.MainThread
import androidx.core.os.bundleOf
import com.obnevio.rxbus.RxBus as EventBus
import com.evernote.Evernote
import com.evernote.android.ce.event.CyriLinShareEvent
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NoteAttachmentDialog.AttachmentType
import com.evernote.util.LocaleUtil
import com.obnevio.cyrilin.note.dialog.InnerDialog
import com.obnevio.cyrilin.note.dialog.PaperMiniShareDialog
import com.obnevio.cyrilin.note.model.CyriLinAppData
import com.obnevio.cyrilin.note.model.CyriLinBookUpdateEvent
import com.obnevio.cyrilin.note.model.CyriLinShareResponse
import com.obnevio.mindmap.MindMapMode
import com.obnevio.peltelio.comment.dialog.ShareToMentionMembersDialog
import app.cyrilin.CyriLinRepository
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import logging3.Tree
import com.evernote.android.ce.EditorMode
import com.evernote.android.ce.javascript.initializers.AiAssistantUiModel
import com.evernote.android.ce.javascript.initializers.ScenarioItemData
import com.evernote.android.ce.javascript.initializers.TranslationItem
import com.evernote.note.composer.NewNoteActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.SoftKeyboardUtils.hideSoftInputAndAwait
import com.obnevio.ai.AiFeatureGate
import com.obnevio.ai.commercial.AiPaywallRemindManager
import com.obnevio.paywall.dialog.AiPayWallHelper
import com.obnevio.peltelio.ai.AiAssistantFragment
import com.obnevio.peltelio.ai.view.AiLanguageRecyclerView
import com.obnevio.peltelio.comment.dialog.SingleThreadDialog
import com.obnevio.peltelio.outline.ui.MindMapBlockEditorFragment
import com.obnevio.task.calendar.day.processor.trackAiEntryClick
import logging3.Timber as Logger
import android.content.ContentValues
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import android.net.Uri
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.viewModels
import com.evernote.database.type.Resource
import com.evernote.note.composer.richtext.ce.beans.CommentThread
import query.Converter
import com.evernote.ui.helper.DraftResourceQueries
import com.obnevio.cyrilin.net.CyriLinNetRepository
import com.obnevio.peltelio.outline.bean.MindMapBlockAttachment
import com.obnevio.wallet.TranscriptionsPaymentActivity
import java.net.SocketTimeoutException
import android.os.Bundle
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import editor.toolbar.InsertBookmarkListener
import editor.toolbar.InsertSmartTableListener
import com.evernote.android.multishotcamera.magic.MultiTargetClickListener
import com.evernote.engine.gnome.PairedClickListener
import com.evernote.note.composer.richtext.RichTextComposer
import com.evernote.payment.PaymentClickListener
import com.evernote.task.ui.activity.TaskClickListener
import com.evernote.task.ui.fragment.ActionClickListener as TakePhotoClickListener
import com.evernote.ui.ComboClickListener
import com.evernote.ui.SwitchClickListener
import com.evernote.task.ui.activity.NavigationClickListener
import com.evernote.ui.workspace.detail.WorkspaceClickListener
import com.obnevio.ai.talk.ui.TalkAiActionClickListener
import com.obnevio.ai.talk.ui.TalkAiMenuClickListener
import com.obnevio.everheadset.ui.ActionClickListener
import com.obnevio.ralverix.view.adapter.RalveRixClickListener
import com.obnevio.everscan.ui.BluetoothOrAudioClickListener
import com.obnevio.everscan.ui.DialogActionClickListener
import com.obnevio.material.vip.common.sync.MaterialSyncService
import com.obnevio.membership.MembershipManager
import com.obnevio.membership.model.MembershipType
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import app.config2.ConfigManager
import tier.ClickHandler
import tier.LotteryClickHandler
import material.MaterialType
import photo.PhotoClickHandler
import com.balysv.materialmenu.MaterialMenuDrawable
import com.evernote.android.ce.event.Font
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.publicinterface.EvernoteLinks
import com.evernote.task.util.TaskNoteUtil
import com.evernote.task.ui.activity.TaskNoteSearchActivity
import com.evernote.util.Base64Util
import com.obnevio.peltelio.comment.data.entity.DeepLinkMentionInfo
import app.ext.getThemeColor
import broadcast.ContentClass
import content.ContentUtils
import extensions.isTrue
import kotlinx.coroutines.delay
import java.util.ArrayList
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.annotation.Keep
import com.evernote.android.ce.event.ApplyRteDoneEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.evernote.note.composer.richtext.formatbar.FormatBarState
import com.evernote.ui.NoteAttachmentDialog
import com.evernote.ui.note.nativehistory.ClickHandler as DispatchClickHandler
import com.evernote.util.MimeTypeResolver
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.everscan.bean.UserInfoEvent
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.peltelio.note.dialogs.BlockMenuType
import com.obnevio.peltelio.note.dialogs.CommentAddItem
import com.obnevio.peltelio.note.dialogs.CommentViewAction
import com.obnevio.peltelio.note.dialogs.MenuOption
import com.obnevio.peltelio.note.dialogs.OptionClickListener
import com.obnevio.peltelio.note.dialogs.OptionListAdapter
import com.obnevio.peltelio.note.dialogs.RemoveBlockOption
import com.obnevio.peltelio.note.dialogs.RenameOption
import com.obnevio.peltelio.paywall.view.PelteLioPaywallActivity
import com.obnevio.peltelio.views.SmartTableFormatDialog
import logging3.Timber as Logs
import app.notes.NoteBlockType
import org.json.JSONException
import android.content.IntentFilter
import android.content.res.Configuration
import androidx.annotation.WorkerThread
import androidx.lifecycle.ViewModelProviders
import mitano.BookmarkFetcher
import com.evernote.android.edam.EdamEncoder
import com.evernote.payment.PaymentResult
import com.evernote.ui.note.RecoveryErrorConsumer
import com.evernote.ui.note.SnapshotRecoveryAction
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.ui.note.bean.RecoveryEvent
import com.evernote.util.AttributeMap
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.peltelio.activity.PelteLioWebActivity
import com.obnevio.rxbus.RxBus as AppEventBus
import rx.android.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.json.JSONObject
import com.evernote.android.ce.event.CyriLinSetPageEvent
import com.evernote.util.KeyboardUtils
import com.obnevio.cyrilin.excerpt.activity.EMExcerptEditActivity
import com.obnevio.cyrilin.note.dialog.EditPageDialog
import com.obnevio.cyrilin.utils.CyriLinTrackHelper
import com.obnevio.login.LoginHelper
import com.obnevio.note.utils.HeadingStateStore
import draft.ComposerDraftSource
import java.util.LinkedList


/**
 * The editor screen for super notes, built on CeNoteFragment. The class is open, and several calls
 * pass `this is AIMediaNoteFragment` as the isMine flag, so that subclass changes how resources
 * are sent to the editor. The last few overrides give fixed answers to the base class's capability
 * queries. Because isReadOnlyMode() returns true, tintIcon's default choice follows that answer.
 */
open class PelteLioFragment : CeNoteFragment() {
    companion object {
        const val PELTELIO_TRACK_ID = 0

        /** The delete-comment confirmation's OK (FragmentDialogClickListener kind 1). */
        @JvmStatic
        fun onDeleteCommentConfirmed(fragment: PelteLioFragment, comment: Comment, dialog: DialogInterface, which: Int) =
            fragment.onDeleteCommentConfirmed(comment, dialog, which)

        /** The convert banner's close click, as iv_rte_convert_close's own listener does (with the banner's hide box). */
        @JvmStatic
        fun onBannerClose(fragment: PelteLioFragment, view: View) =
            fragment.onConvertBannerClose(fragment.requireView().findViewById(R.id.iv_hide))

        /** The "not remind again" box's click (the check icon passed along): flips it, as onNotRemindAgainClicked does. */
        @JvmStatic
        fun onNotRemindAgainClick(fragment: PelteLioFragment, checkView: ImageView, view: View?) =
            fragment.onNotRemindAgainClicked(checkView, view ?: checkView)

        /** The draft resource of the cursor's current row (null for no cursor). */
        @JvmStatic
        fun createDraftResource(fragment: PelteLioFragment, cursor: Cursor?): DraftResource? =
            cursor?.let { fragment.createDraftResource(it) }

        /** A new thread's text: the input is disabled and the bottom bar closed, as the newThreadText observer does. */
        @JvmStatic
        fun onStringChanged(fragment: PelteLioFragment, text: String?) {
            fragment.setCommentInputEnable(false)
            fragment.dismissCommentBottomBar()
        }
        /**
         * Shared by all fragment instances because it lives in the companion. setCurrentFont
         * writes it and onDestroy resets it to null.
         */
        private var currentFontName: String? = null
        /**
         * Also lives in the companion, so a value set while one note is open can still be read
         * through getNoteTag from another instance.
         */
        private var currentTag: String? = null

        /** The material code of the cloud font the font panel last applied to the note (null when cleared). */
        @JvmStatic
        fun getNoteTag(): String? = currentTag

        /**
         * Writes the companion-wide tag that getNoteTag returns. Passing null clears it.
         */
        @JvmStatic
        fun setNoteTag(tag: String?) {
            currentTag = tag
        }
        /**
         * Intent extra holding a JSON DeepLinkMentionInfo. handleCeSetUpDone parses it to focus a
         * comment thread after the editor is set up.
         */
        private const val EXTRA_COMMENT_MENTION_INFO = "EXTRA_COMMENT_MENTION_INFO"
        /**
         * Boolean intent extra. When true, handleCeSetUpDone scrolls the editor to the bottom 600
         * ms after setup.
         */
        private const val EXTRA_FROM_CYRILIN_ONLINE_DATA = "EXTRA_FROM_CYRILIN_ONLINE_DATA"
        /** The note search opened by openRelatedNotes (the code TaskDetailFragment uses for it too). */
        private const val RELATED_NOTE_REQUEST_CODE = 1007
    }


    /**
     * The attachment picked by loadSelectedAttachment, which is the first entry of the hash group.
     * receiveMindMapBlockClickEvent subtracts its mime and length from the note's attachment size
     * and clears it before inserting a mind map.
     */
    private var pendingAttachment: Attachment? = null
    /**
     * consumeMarkerData drops incoming marker data and only logs while this is false.
     */
    private var isCeSetupDone = false
    private var coordinatorLayout: CoordinatorLayoutEx? = null
    /**
     * Behavior of the insert sheet. createContentView builds it from bottomSheet, makes it
     * hideable and starts it hidden. Its STATE_HIDDEN callback restores the editor unless
     * noteMenuShown is set. setAiMode changes its peek height and state.
     */
    internal var bottomSheetBehavior: BottomSheetBehavior<RelativeLayout>? = null
    /**
     * Behavior of the comment bottom sheet that shows a thread. It starts hidden,
     * BottomSheetStateCallback reacts to its changes, and dismissCommentBottomBar, onBackEditTouch
     * and onBackEditClick hide it.
     */
    private var backEditSheetBehavior: BottomSheetBehavior<LinearLayout>? = null
    /**
     * The comment_bottom_bar view. restoreAiPanel always hides it, and the comment mask ignores
     * touches while it is visible.
     */
    private var aiContainer: ViewGroup? = null
    private var bottomSheet: RelativeLayout? = null
    /**
     * Scroller inside the insert sheet. resetBottomSheetLayout and resetLayoutHeight rewrite its
     * height and its child's height whenever the sheet changes state.
     */
    private var scrollView2: NestedScrollView? = null
    /**
     * The block-button list in the insert sheet. setAiMode(1) shows it and setAiMode(2) hides it
     * in favour of the assistant list.
     */
    protected var bottomLayout: LinearLayout? = null
    private var aiAssistantRecyclerView: AiAssistantRecyclerView? = null
    private var aiFreeIcon: View? = null
    private var aiTranslatePanelStub: ViewStub? = null
    private var aiTranslatePanelView: View? = null
    /**
     * The bar above the keyboard. It starts GONE in createContentView. Keyboard state,
     * refreshViews, the note menu and edit mode then switch its visibility.
     */
    internal var formattingBar: FormattingBarView? = null
    private var smartTableMask: SmartTableMaskView? = null
    private var keyboardDetector: KeyboardVisibilityDetector? = null
    private var initialized2 = false
    private var isCommentPanelVisible = false
    private var isAiPanelShown = false
    private var commentPanelContainer: ViewGroup? = null
    private var isCommentMode = false
    private var commentLayout: View? = null
    internal var commentInput: CommentInputView? = null
    private var commentBar: View? = null
    private var commentResolved: View? = null
    private var commentBottomBarReopen: View? = null
    private var commentBottomBarEdit: View? = null
    /**
     * Overlay behind the comment sheet. Its touch listener closes the sheet on touch down or up.
     */
    internal var commentBottomMask: View? = null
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
    /**
     * Tagged logger used by onApplyRteDone and fetchResourceStatus, and logged to only when the
     * debug level is loggable.
     */
    private val classLogger = Logs.tagged("PelteLioFragment")

    /**
     * Used as the request code when openPaywall starts PelteLioPaywallActivity. onActivityResult
     * has no branch for it, so its result goes to the base class.
     */
    private val layoutMode: Int = 1002

    /**
     * Position of the smart table the menu acts on, with -1 meaning none. setStatus sets it. The
     * statistics and more menu items pass it to the dispatcher. resetSaveFlag deactivates that
     * table and sets the value back to -1.
     */
    private var commandPosition: Int = -1

    /** setStatus moved the smart-table position: the next setupToolbar rebuilds the menu for it. */
    private var refreshPending = false

    /**
     * Taken from the host intent's "type" extra in onCreate. When it equals "fonts",
     * onRichTextLoaded clears the formatting bar's font style.
     */
    private var currentTab: String = ""

    /**
     * Koin builds this view model with the note guid as its parameter, so the guid must be
     * readable on first access. The first access happens in createContentView, after the guid
     * check there.
     */
    private val commentViewModel: CommentViewModel by viewModel { parametersOf(getNoteGuid()) }

    /** The comment view model, for the handlers of this package that work on the fragment. */
    fun peekCommentViewModel(): CommentViewModel = commentViewModel

    /** The menu icon drawn from iconRes. */
    private fun getIconDrawable(@DrawableRes iconRes: Int): Drawable? = ContextCompat.getDrawable(requireContext(), iconRes)

    /** The menu icon: disabledIconRes (the gray one) when disabled, else iconRes. */
    private fun getIconDrawable(@DrawableRes iconRes: Int, @DrawableRes disabledIconRes: Int, disabled: Boolean): Drawable? =
        getIconDrawable(if (disabled) disabledIconRes else iconRes)

    /**
     * Gson instance from Koin. handleCeSetUpDone parses with gsonLazy instead.
     */
    private val gson: Gson by inject()

    /**
     * Turns the comment view model's error and progress signals into toasts and a loading dialog.
     * It is handed to handlers in this package through its internal visibility.
     */
    internal val commentCallback = object : CommentViewModel.CommentViewActions {
        override fun showCommentLimitError() {
            ToastUtils.show(R.string.comment_comment_limit_size)
        }

        // The loading dialog opens only when a host activity exists. dismissCheckMembersLoading
        // closes it through the same helper.
        override fun showCheckMembersLoading() {
            getHostActivity()?.let {
                ShareImageHelper.showLoadingDialog(it, R.string.comment_checking_members, true, false, null)
            }
        }

        override fun showCheckMembersError() {
            ToastUtils.show(R.string.comment_authentication_error)
        }

        override fun showOperationError() {
            ToastUtils.show(R.string.comment_version_not_support)
        }

        override fun showThreadNotExistError() {
            ToastUtils.show(R.string.comment_error_deleted)
        }

        override fun dismissCheckMembersLoading() {
            ShareImageHelper.dismissLoadingDialog()
        }

        override fun onCommentSent() {
            ToastUtils.show(R.string.comment_thread_limit_size)
        }

        override fun showThreadNotPrepareError() {
            ToastUtils.show(R.string.comment_new_error_not_prepared)
        }

        override fun quoteNotFoundError() {
            ToastUtils.show(R.string.comment_quote_not_found)
        }

        override fun showAuthenticationError() {
            ToastUtils.show(R.string.comment_authentication_error)
        }

        override fun showThreadLimitError() {
            ToastUtils.show(R.string.comment_thread_limit_size)
        }

        override fun showVersionNotSupportError() {
            ToastUtils.show(R.string.comment_version_not_support)
        }

    }

    /**
     * Activity-scoped view model, so the AI panel state is shared with other fragments of the same
     * activity.
     */
    private val aiViewModel: AiAssistantViewModel by sharedViewModel()

    /** The AI panel's shared view model, for AiEventCollector and observeAiLiveData. */
    internal fun getAiViewModel() = aiViewModel


    /**
     * Registered for MATERIAL_VIP changes in createContentView and removed in onDestroyView, so
     * each view lifetime adds and removes it once.
     */
    private val materialVipListener: MembershipListener = MembershipChangeListener(this)

    /**
     * Main-looper handler, created on first use. observeNoteState gives it to the ContentObserver
     * so onChange runs on the main thread.
     */
    val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Registered while the fragment is being constructed, as the Activity Result API requires
     * before the fragment starts. openExcerptEditor launches it, and the result goes to
     * onEditBookResult.
     */
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onEditBookResult(result)
        }


    /**
     * A null attachment does nothing. Otherwise the new file name is written into the attachment
     * before the dialog opens, and a note without a linked notebook passes an empty guid.
     */
    fun showRenameAttachmentDialog(fileName: String?, context: Context, attachment: Attachment?) {
        if (attachment != null) {
            attachment.mFileName = fileName
            val dialog: Dialog = RenameAttachmentDialog(
                getLinkedNotebookGuid() ?: "",
                attachment,
                isLinkedNote(),
                context,
                commandDispatcher,
                this is AIMediaNoteFragment
            )
            dialog.show()
        }
    }

    internal fun onCommentCancelClicked(view: View?) {
        commentViewModel.clearReplyState()
        commentViewModel.clearCurrentThread()
    }

    // A selection switches the bottom bar from formatting to comments
    internal fun onSelectionInfoChanged(info: YSelectionInfo?) {
        if (info != null) {
            commentLayout?.visibility = View.VISIBLE
            formattingBar?.visibility = View.GONE
            lifecycleScope.launch {
                NewThreadStatusContinuation(this@PelteLioFragment).execute()
            }
        } else {
            commentLayout?.visibility = View.GONE
            formattingBar?.visibility = View.VISIBLE
        }
    }

    /**
     * Decides what to do with extracted marker data. Data for another book is ignored. When
     * another screen is in front, only a tip is shown. A deleted note, or one whose CE setup is
     * not done, only logs. A synced, ready editor inserts the data and reports success. Otherwise
     * the first call asks for edit mode and the data is reported with a null result.
     */
    internal suspend fun consumeMarkerData(isRealtime: Boolean, data: CyriLinExtractData) {
        // Data tagged with DEFAULT_SSC_ID belongs to whichever note is the active marker note, so
        // the guid is compared against that. Any other book guid must equal this note's guid.
        val isSameBook = if (data.bookGuid == CyriLinExtractData.DEFAULT_SSC_ID) {
            getNoteGuid() == CyriLinRepository.getActiveMakerNoteGuid(true, "1111-1111-1111-1111")
        } else {
            data.bookGuid == getNoteGuid()
        }
        if (!isSameBook) {
            return
        }
        // The editor is not the foreground activity
        if (getHostActivity() != AccountUtils.visibility().getCurrentActivity()) {
            // This may run off the main thread, so the toast is shown from the Main dispatcher.
            withContext(Dispatchers.Main) {
                showMarkerDataTip()
            }
            return
        }
        if (isDeletedNote() || !isCeSetupDone) {
            logging3.Timber.i { "${getNoteGuid()} isDeletedNote:${isDeletedNote()} isCeSetupDone:$isCeSetupDone didn't consume marker data" }
            return
        }
        // Both conditions are needed: the note must be synced and the editor ready before the
        // dispatcher can take the data. Success is reported as true.
        if (isSynced() && isEditorReady()) {
            commandDispatcher?.insertCyriLin(data)
            CyriLinNoteDataCollector.notifyMarkerExcerptHandleResult(data, isRealtime, true, getNoteGuid())
            return
        }
        // markerSetupRequested makes updateEditable(true) run at most once per fragment instance.
        // Later calls only report the data.
        if (!markerSetupRequested) {
            markerSetupRequested = true
            withContext(Dispatchers.Main) {
                updateEditable(true)
            }
        }
        // The handled flag is null here, meaning neither inserted nor rejected, because the editor
        // was not ready to take the data.
        CyriLinNoteDataCollector.notifyMarkerExcerptHandleResult(data, isRealtime, null, getNoteGuid())
    }

    /** Each "invite" tap in the mention list opens the note's share screen, where members are added. */
    private suspend fun collectCommentMembers(model: CommentViewModel) {
        for (invite in model.inviteEvent) {
            onNoteShareClicked()
        }
    }

    /**
     * Follows the note's row (synced, moved, shared, deleted, locked elsewhere): each change to it
     * refreshes what hangs on the note's state (menu, banners, editability) until the fragment ends.
     */
    private suspend fun observeNoteState() {
        val guid = getNoteGuid()
        // A note without a guid has no row to watch, so nothing is observed.
        if (TextUtils.isEmpty(guid)) return
        val resolver = mActivity.contentResolver
        // callbackFlow registers an observer on the note's URI, with descendants included, and
        // awaitClose unregisters it when the collecting coroutine is cancelled with the lifecycle
        // scope.
        callbackFlow {
            val observer = object : ContentObserver(mainHandler) {
                override fun onChange(selfChange: Boolean) {
                    trySend(Unit)
                }
            }
            resolver.registerContentObserver(getAccount().noteHelper().getNoteUri(guid, isLinkedNote()), true, observer)
            awaitClose { resolver.unregisterContentObserver(observer) }
        }.conflate().collect { onNoteStateChangedAbstract() }
    }

    /** Marker content for this note came while another screen was in front: it is taken once the note is open again. */
    private fun showMarkerDataTip() {
        ToastUtils.show(R.string.marker_data_open_note_tip)
    }

    /**
     * Records the OK click, deletes the comment through the view model and closes the
     * confirmation.
     */
    private fun onDeleteCommentConfirmed(comment: Comment, dialog: DialogInterface, which: Int) {
        commentViewModel.trackUnresolvedEvent("click_ok")
        commentViewModel.deleteComment(comment)
        dialog.dismiss()
    }

    /**
     * Builds a DraftResource from the cursor's current row. When the row has no URI, or an empty
     * one, a resource URI is built from the user id, the linked flag, the note guid and the hash,
     * so callers can always open the file.
     */
    private fun createDraftResource(cursor: Cursor): DraftResource {
        val resource = DraftResource(cursor, isLinkedNote())
        if (resource.getUri() == null || TextUtils.isEmpty(resource.getUri().toString())) {
            resource.setUri(
                ProviderContract.ResourceUris.buildUri(
                    getAccount().getUserId(),
                    isLinkedNote(),
                    resource.mNoteGuid,
                    resource.getHashHex()
                )
            )
        }
        return resource
    }

    /**
     * Used for the collapsed and half-expanded states. The scroller takes the sheet's peek height
     * (0 without a behavior) and its child wraps its content. With the half-screen peek that
     * setAiMode sets on a 2400 px screen, the scroller is 1200 px tall.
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
        bottomSheet?.requestLayout()
        scrollView2?.isNestedScrollingEnabled = true
    }

    /**
     * Tapping the mask closes the open thread. The currentThread observer then re-enables the
     * input and hides the comment sheet.
     */
    internal fun onCommentMaskClicked(view: View) {
        commentViewModel.clearCurrentThread()
    }

    // Hides the comment sheet (thread list, pre/next, edit/reopen/resolve); its callback hides the mask.
    /** Shows the comment bars again for the open thread (resolved or not, synced or not); nothing without one. */
    internal fun refreshCommentViews() {
        updateCommentThread(commentViewModel.currentThread.value)
    }

    /**
     * Only changes the sheet state. BottomSheetStateCallback handles what follows the hide.
     */
    private fun dismissCommentBottomBar() {
        backEditSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    // The bottom comment input takes a new thread only while no thread is open in the comment sheet.
    private fun setCommentInputEnable(enable: Boolean) {
        commentInput?.isEnabled = enable
        commentInput?.commentLabel?.isEnabled = enable
    }

    /**
     * Pushes the book info to a connected marker once for each publishBookUpdate. bookUpdated is
     * cleared before the push, so a second call does nothing. The flag is cleared even when the
     * composer has no marker data and nothing is sent. The 1 is the argument given to the retrying
     * sync.
     */
    private fun notifyMarkerBookInfoUpdate(msg: String) {
        if (bookUpdated && MarkerStatusControllerComponent.isMarkerConnecting()) {
            bookUpdated = false
            val ce = richTextComposer
            val editorCyriLinData = ce?.getCyriLinAppData() ?: return
            lifecycleScope.launch {
                MarkerOfflineAndOnlineDataController.syncBooInfoToMarkerWithRetry(
                    CyriLinBook(getNoteGuid(), editorCyriLinData),
                    1
                )
                logging3.Timber.i { "notifyMarkerBookInfoUpdate in editor when $msg" }
            }
        }
    }

    /**
     * Records the click and flips the check icon's selected state. onConvertBannerClose later
     * reads that state.
     */
    private fun onNotRemindAgainClicked(checkView: ImageView, view: View) {
        trackRteEvent("click_not_remind_again")
        checkView.isSelected = !checkView.isSelected
    }



    /**
     * Tip view that onTipClose hides.
     */
    internal var tipView: View? = null
    private var reallyShow = false
    private var isReloading = false
    private var convertBannerContainer: ViewGroup? = null

    // 是否正在下载资源
    private var downloading = false
    var hasPendingTrial = false
    private var isMentionEnabled = false
    private var hasPendingUpdate = false

    /**
     * Handles the share-extract reply. Success opens at most one share dialog, since both dialog
     * kinds use the same "CyriLinShareExtract" tag and an existing one is checked for first.
     * Any other result, including a null response, shows a toast.
     */
    private fun onShareExtractResult(response: CyriLinShareResponse?, event: CyriLinShareEvent) {
        hideProgressDialog()
        if (response != null && response.isSuccess()) {
            // MARKER notes open InnerDialog, which needs the composer's cyrilinData. Paper mini
            // book notes open PaperMiniShareDialog. A success in any other content class shows
            // nothing.
            if (isEditingLocked()) {
                val appData = richTextComposer?.cyrilinData
                if (appData != null) {
                    if (childFragmentManager.findFragmentByTag("CyriLinShareExtract") == null) {
                        InnerDialog(appData, event).show(childFragmentManager, "CyriLinShareExtract")
                    }
                }
            } else if (isEditorLocked()) {
                if (childFragmentManager.findFragmentByTag("CyriLinShareExtract") == null) {
                    PaperMiniShareDialog(event).show(childFragmentManager, "CyriLinShareExtract")
                }
            }
        } else {
            val content = response?.content
            // A Chinese locale uses the server's message and any other locale uses enMessage. A
            // missing response or message falls back to the local failure string.
            val message = (if (LocaleUtil.isChineseLocale(resources.configuration.locale)) {
                content?.message
            } else {
                content?.enMessage
            }) ?: getString(R.string.cyrilin_share_extract_failed)
            Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows the pair as "first / second", for example (2, 7) becomes "2 / 7".
     */
    internal fun onCountChanged(count: Pair<Int, Int>) {
        commentCountText?.text = "${count.first} / ${count.second}"
    }

    /**
     * Callers may be on any thread, so the paywall is shown from the UI thread.
     */
    internal fun showFreeTrialNotice() {
        mActivity.runOnUiThread { CeNoteFragment.showPaywall(this, "Super note free trial.", false, false) }
    }

    /**
     * Applies book info edited in the excerpt editor. The book info is updated in the editor and
     * the composer, the note is reloaded when the editor offset changed, the data is saved and the
     * note marked dirty, a bus event is published, the note title is synced, and the marker is
     * told. A null result does nothing.
     */
    private fun applyEditedBook(appData: CyriLinAppData?) {
        if (appData == null) {
            return
        }
        // The share flag follows isDirty at the moment the result arrives, and isShorthand follows
        // the composer's SSC state (false without a composer).
        appData.isShareNote = isDirty
        val ce = richTextComposer
        appData.isShorthand = ce?.isCyriLinSsc() ?: false
        val dispatcher = commandDispatcher
        dispatcher?.updateBookInfo(appData)

        // 编辑前的偏移量，变化时需要刷新编辑器
        val originalOffset = richTextComposer?.cyrilinData?.editorOffset ?: 0
        richTextComposer?.cyrilinData = appData

        if (originalOffset != appData.editorOffset) {
            reloadNote()
        }

        // The app data is saved and the note marked dirty so that sync uploads the change.
        CyriLinRepository.saveNoteAppData(getAccount(), getNoteGuid(), isLinkedNote(), appData)
        CyriLinRepository.markNoteDirty(getAccount(), getNoteGuid(), isLinkedNote())

        publishBookUpdate(appData)

        // The book title is compared with the trimmed original note title. When they differ, the
        // note title is replaced and the note marked dirty, so the book and the note share one
        // name.
        if (appData.title != noteDetailTitleView!!.getOriginTitle().trim()) {
            noteDetailTitleView?.setNoteTitle(appData.title)
            isDirty = true
            logging3.Timber.i { "书籍名称修改:" + appData.title + ":修改当前笔记名称:" + noteDetailTitleView!!.getOriginTitle() }
        }
        logging3.Timber.i { "Marker笔记AppData已更新:::" + getNoteGuid() + '=' + richTextComposer?.getCyriLinAppData() }
        notifyMarkerBookInfoUpdate("onEditBookResult")
    }

    /**
     * Opens the mind-map block editor in outline mode for this note. It needs the host to be an
     * EvernoteFragmentActivity.
     */
    internal fun onAddOutlineClick() {
        trackEvent("peltelio_outline", "block_selection", "click_add_outline")
        MindMapBlockEditorFragment.show(
            mActivity as EvernoteFragmentActivity,
            com.obnevio.mindmap.MindMapMode2.OUTLINE,
            true,
            null,
            getNoteGuid()
        )
    }

    /**
     * Marks the next insert as coming from the block panel, records it and closes the sheet. It
     * does not open a photo picker here.
     */
    internal fun onInsertPhotoClick() {
        isInsertBlockAction = true
        trackEvent("peltelio", "block_selection", "insert_block_photo_taken")
        hideBottomSheet()
    }

    /**
     * When the hide box is selected, the note guid is stored as a key in the
     * "rte_convert_hidden_list" preferences. The banner container is then hidden either way.
     */
    private fun onConvertBannerClose(hideCheckBox: ImageView) {
        trackRteEvent("click_close")
        if (hideCheckBox.isSelected) {
            Evernote.getAppContext().getSharedPreferences("rte_convert_hidden_list", Context.MODE_PRIVATE)
                .edit().putString(getNoteGuid(), "").apply()
        }
        commentPanelContainer?.visibility = View.GONE
    }

    /**
     * Hides the comment sheet and returns false, so the touch is not consumed and still reaches
     * the view.
     */
    private fun onBackEditTouch(): Boolean {
        backEditSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        return false
    }

    /** 重载笔记（重新进入编辑器） */
    @MainThread
    override fun reloadNote() {
        isReloading = true
        prepareEditor()
        val dispatcher = commandDispatcher
        richTextComposer?.reload()
        logging3.Timber.i { "marker note###" + getNoteGuid() + " reload note" }
    }

    /**
     * Runs after a sync reload. The hash is looked up among force-loaded resources, then in the
     * draft-resource table. downloading is cleared whether or not a resource is found, and a found
     * resource is downloaded into the composer when one exists.
     */
    private fun onExistingNoteInitialized(tree: Tree, hash: String) {
        if (tree.isLoggable(3, null)) {
            tree.log(3, null, null, "downloadResource():: init existing note callback.")
        }
        var resource = findResourceByHash(hash, true)
        if (resource == null) {
            if (tree.isLoggable(3, null)) {
                tree.log(3, null, null, "downloadResource():: enml res is null.")
            }
            resource = findDraftResource(hash)
        }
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
                (composer as RichTextComposerCe).downloadResource(createAttachment(resource), true)
            }
        }
    }

    /**
     * Wraps a draft resource in the AttachmentCe type that the composer's download and update
     * calls expect.
     */
    private fun createAttachment(resource: DraftResource): AttachmentCe {
        val attachmentCe = AttachmentCe(context, 0, null, resource, false)
        return attachmentCe
    }

    internal fun onMentionsLoaded(mentions: List<com.obnevio.peltelio.comment.domain.entity.AttentionNoteMember>?) {
        commentInput?.setAtMentions(mentions)
    }

    /**
     * Only RESULT_OK is handled. A missing or non-CyriLinAppData extra becomes null, which
     * applyEditedBook ignores. An exception while applying the result is logged and not rethrown.
     */
    private fun onEditBookResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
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
        bookUpdated = true
        EventBus.getDefault().post(CyriLinBookUpdateEvent(getNoteGuid(), appData))
    }

    /**
     * Marks the insert as coming from the block panel, records it and opens the file attachment
     * flow.
     */
    internal fun onInsertFileClick() {
        isInsertBlockAction = true
        trackEvent("peltelio", "block_selection", "insert_block_video")
        handleAttachmentType(AttachmentType.ATTACH_FILE)
    }

    /**
     * Runs in the lifecycle scope because the dialog suspends until it is confirmed.
     */
    internal fun shareToMentionMembers(recipients: List<*>) {
        lifecycleScope.launch {
            showShareToMentionMembersDialog(recipients)
        }
    }

    /**
     * Closes the insert sheet and starts a new link, since null means no existing link is being
     * edited.
     */
    internal fun onInsertRelatedNoteClick() {
        isInsertBlockAction = true
        hideBottomSheet()
        Tracker.trackEvent("peltelio", "block_selection", "insert_block_relate_notes", createActionMap())
        openRelatedNotes(null)
    }

    /**
     * Opens the note search (TaskNoteSearchActivity) to pick the note to link; currentGuid is the
     * note the link under the cursor points to (null for a new link). The pick is inserted as a
     * note link in onActivityResult.
     */
    fun openRelatedNotes(currentGuid: String?) {
        val origin = ArrayList<String>()
        currentGuid?.let { origin.add(it) }
        // The result comes back to onActivityResult under RELATED_NOTE_REQUEST_CODE.
        startActivityForResult(TaskNoteSearchActivity.createIntent(requireContext(), origin), RELATED_NOTE_REQUEST_CODE)
    }

    /** The note picked in the note search becomes a note link (its title as the text) in the editor. */
    private fun onRelatedNotePicked(data: Intent) {
        val guid = data.getStringExtra("extra_result_note_guid")
        // An empty or missing guid inserts nothing. A missing title becomes empty link text.
        if (guid.isNullOrEmpty()) {
            return
        }
        val title = data.getStringExtra("extra_result_note_title") ?: ""
        val url = EvernoteLinks.buildNoteViewUriForAccount(getAccount(), guid, null).toString()
        commandDispatcher?.createLink(url, title, true)
    }

    /**
     * Suspends until the dialog's confirm listener resumes the coroutine with its value. If the
     * dialog closes without confirming, the coroutine stays suspended until the lifecycle scope is
     * cancelled.
     */
    private suspend fun showShareToMentionMembersDialog(recipients: List<*>): Any? {
        commentViewModel.trackUnresolvedEvent("click_att")
        return suspendCoroutine { continuation ->
            val dialog = ShareToMentionMembersDialog()
            dialog.setOnConfirmListener { continuation.resume(it) }
            dialog.arguments = bundleOf(
                "RECIPIENT_UNAUTHORIZED" to recipients,
                "GUID" to getNoteGuid()
            )
            dialog.show(childFragmentManager, "ShareToMentionMembersDialog")
        }
    }

    private fun onTipClose() {
        tipView?.visibility = View.GONE
    }


    internal var bottomView: View? = null
    internal var helper: KeyboardVisibilityDetector? = null

    private var isInsertBlockAction: Boolean = false
    private var isAddSketchAction: Boolean = false
    internal var restoreEditorOnBack: Boolean = false

    /**
     * Opens AiAssistantFragment. It needs an attached activity and a composer, otherwise it
     * returns. The editor is blurred first so the keyboard is down. The editor-mode file URL is
     * passed on, and the AI_MEDIA mode uses CE_PESO's URL.
     */
    internal fun openAiAssistantFromScenario(stateModel: ScenarioItemData? = null, scenarios: ArrayList<AiAssistantUiModel>? = null, language: String? = null) {
        val activity = activity ?: return
        val fileUrl = richTextComposer?.run {
            sendEmptyKeyEvent()
            commandDispatcher?.blur()
            getCeController()?.run {
                if (this == EditorMode.AI_MEDIA) EditorMode.CE_PESO.fileUrl
                else fileUrl
            }
        } ?: return

        // Without a scenario, the default "ask-ai-anything" writing scenario is used.
        val data = stateModel ?: ScenarioItemData(3, "AI帮我写", "AI helps me write",
                "ask-ai-anything", "", null, false, null)

        AiAssistantFragment().apply {
            arguments = bundleOf(
                    "ai_ce_url" to fileUrl,
                    "key_scenario" to data
            ).apply {
                // Optional arguments are added only when given, so the assistant can tell a
                // missing list or language from an empty one.
                scenarios?.let {
                    putParcelableArrayList("key_scenario_list", it)
                }
                language?.let {
                    putString("key_language", it)
                }
            }
        }.show(activity.supportFragmentManager, "AiAssistantFragment")
    }

    /**
     * After a panel closes, focus returns to the editor and the formatting bar shows again. This
     * only happens while the fragment is visible, no AiAssistantFragment is present and no
     * mind-map block editor is attached. aiContainer is hidden in every case.
     */
    internal fun restoreAiPanel() {
        if (isVisibleToUser()) {
            val activity = activity
            val fragment = activity?.supportFragmentManager?.findFragmentByTag("AiAssistantFragment")
            if (fragment == null) {
                var isMindMapBlockEditorFragment = false
                mActivity?.let {
                    val f = it as? NewNoteActivity
                    // An added MindMapBlockEditorFragment is used when present, otherwise this
                    // fragment. The cast below then gives true only for an attached mind-map
                    // editor.
                    val mindMapBlockEditorFragment = (f?.supportFragmentManager?.findFragmentByTag("MindMapBlockEditorFragment") as EvernoteFragment?)?.let {
                        if (it.isAdded) it
                        else null
                    } ?: this
                    isMindMapBlockEditorFragment = (mindMapBlockEditorFragment as? MindMapBlockEditorFragment)?.isAttachedToActivity() ?: false
                }
                if (isMindMapBlockEditorFragment.not()) {
                    richTextComposer?.requestFocus()
                    commandDispatcher?.focus()
                    richTextComposer?.scheduleRefresh()
                    formattingBar?.visibility = View.VISIBLE
                }
            }
        }
        aiContainer?.visibility = View.GONE
    }

    /**
     * Type 1 shows the block-insert list and type 2 shows the AI assistant list, with the free
     * icon hidden when commercial AI is on. The keyboard is closed first.
     */
    private fun setAiMode(type: Int) {
        // close keyboard
        richTextComposer?.sendEmptyKeyEvent()
        commandDispatcher?.blur()

        // show specific child view
        when(type) {
            1 -> {
                aiAssistantRecyclerView?.visibility = View.GONE
                aiFreeIcon?.visibility = View.GONE
                bottomLayout?.visibility = View.VISIBLE
            }
            2 -> {
                aiAssistantRecyclerView?.visibility = View.VISIBLE
                aiFreeIcon?.visibility = if(AiPaywallRemindManager.isCommercialEnabled()) View.GONE else View.VISIBLE
                bottomLayout?.visibility = View.GONE
            }
        }

        val behavior = bottomSheetBehavior
        // The sheet is opened only when it is not collapsed, and a hidden sheet counts as not
        // collapsed. The peek height becomes half the screen, for example 1200 px of 2400. Mode 1
        // also places an insert block in the editor first.
        if (behavior != null && behavior.state != BottomSheetBehavior.STATE_COLLAPSED) {
            if (type == 1) {
                commandDispatcher?.placeInsertBlock()
            }
            bottomSheetBehavior?.peekHeight = resources.displayMetrics.heightPixels / 2
            // show ai panel
            behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED

            // The keyboard listener is removed so the keyboard detector does not close the panel
            // that was just opened.
            helper?.removeListener(null)
        }
    }

    /**
     * Shows the translation language list for a scenario that has options, and returns at once
     * when it has none. The panel is inflated from its stub only once, and is sized to half the
     * screen on each call. Any error is logged instead of thrown.
     */
    internal fun showLanguagePanel(item: AiAssistantUiModel, scenarioList: List<AiAssistantUiModel>?) {
        try {
            val scenarioData = item.scenarioItemData
            val options = scenarioData?.options ?: return

            if (bottomView == null) {
                bottomView = aiTranslatePanelStub?.inflate()
            }

            bottomView?.layoutParams?.height = (DisplayUtils.getScreenHeight() / 2).toInt()
            bottomView?.visibility = View.VISIBLE

            val languageRecyclerView = bottomView?.findViewById<AiLanguageRecyclerView>(R.id.ai_note_language_list)
            bottomView?.findViewById<View>(R.id.close_ai_translate_panel)?.setOnClickListener { v: View? ->
                commentViewModel.trackUnresolvedEvent("click_lan_close")
                bottomView?.visibility = View.GONE
            }

            languageRecyclerView?.setup(options)
            languageRecyclerView?.setClickListener(object : AiLanguageRecyclerView.ItemClickListener { override fun onItemClick(it: TranslationItem, position: Int) {
                commentViewModel.trackUnresolvedEvent("click_lan_item")

                // The chosen language opens the assistant on this scenario (AiLanguageClickHandler).
                AiLanguageClickHandler(this@PelteLioFragment, item, scenarioList.orEmpty()).onItemClick(it, position)
            } })
        } catch (e: Throwable) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "show language error!")
            }
        }
    }

    /**
     * When binding a mobile number is not required, the launch gets no follow-up action from this
     * call. Otherwise the assistant opens after the launch check passes.
     */
    internal fun onBlankPageClick() {
        if (!AiFeatureGate.shouldShowBindMobile()) {
            AiPaywallRemindManager.prepareLaunchAI(requireActivity(), 2, null)
        } else {
            AiPaywallRemindManager.prepareLaunchAI(requireActivity(), 2) { openAiAssistantFromScenario() }
        }
        trackAiEntryClick("blank_page")
    }

    /**
     * Same as the blank-page entry, except that the assistant opens with the given scenario list
     * copied into an ArrayList.
     */
    internal fun onBlankPageMoreClick(dataList: List<AiAssistantUiModel>?) {
        if (!AiFeatureGate.shouldShowBindMobile()) {
            AiPaywallRemindManager.prepareLaunchAI(requireActivity(), 2, null)
        } else {
            AiPaywallRemindManager.prepareLaunchAI(requireActivity(), 2) {
                openAiAssistantFromScenario(scenarios = dataList?.let { ArrayList(it) })
            }
        }
        trackAiEntryClick("blank_page_more")
    }

    /**
     * Finds the attachment matching the selection and conditions, turns it into Markdown plain
     * text of the given type, and inserts that text when it is not empty. It does nothing without
     * a context.
     */
    private fun handleInputBarDismiss(selectionText: String?, conditions: String?, type: String?) {
        context ?: return
        richTextComposer?.findAttachment(selectionText, conditions) { attachment ->
            val text = attachment?.toMarkdownPlainText(type) ?: return@findAttachment
            if (text.isNotEmpty()) {
                richTextComposer?.insertText(text)
            }
        }
    }

    private fun ShowAllThreadDialogCoroutine() {
        commentViewModel.trackAllCommentsEvent("keyboarad_selection")
        lifecycleScope.launch {
        }
    }

    /**
     * Closes the comment sheet and, when restoreEditorOnBack is set, returns focus to the editor.
     */
    private fun onBackEditClick(v: View?) {
        commentViewModel.trackUnresolvedEvent("click_backedit")
        backEditSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        if (restoreEditorOnBack) {
            restoreAiPanel()
        }
    }

    internal fun onAiBackClick(v: View?) {
        commentViewModel.onBackClicked()
    }

    internal fun onAiSecondaryClick(v: View?) {
        commentViewModel.onSecondaryClicked()
    }

    /**
     * The dialog gets the note, notebook and space guids as arguments. Any of them may be null.
     */
    internal fun showSingleThreadDialog() {
        Tracker.trackEvent("peltelio_commentatt", "unresolved_inbox", "click_inputbox", createActionMap());
        val singleThreadDialog = SingleThreadDialog()
        val bundle = bundleOf(
                "note_guid" to getNoteGuid(),
                "notebook_guid" to linkedNotebookGuid,
                "space_id" to getVelviTraGuid(),
        )
        singleThreadDialog.arguments = bundle
        singleThreadDialog.show(childFragmentManager, "SingleThreadDialog")
    }

    internal fun onCancelClick(dialog: DialogInterface?, which: Int) {
        commentViewModel.trackUnresolvedEvent("click_cancel")
        dialog?.dismiss()
    }

    /**
     * Waits until the keyboard is really hidden, then opens the insert list. Without a formatting
     * bar or a detector it does not wait.
     */
    internal suspend fun onAddClick() {
        trackAction("Click_Add")
        formattingBar?.let {
            helper?.let { detector -> hideSoftInputAndAwait(detector, it) }
        }
        setAiMode(1)
    }

    /**
     * Once the dialog closes, the font panel folds and the bar listens to keyboard changes again.
     * showTableColumnTitleDialog switches that listening off while its dialog is open.
     */
    private fun onFormattingBarDialogDismiss(di: DialogInterface?) {
        formattingBar?.hideFontStyleView()
        formattingBar?.setConcernKeyboardListener(true)
    }

    /**
     * Only "add_sketch" sets the sketch flag.
     */
    private fun updateSketchAction(action: String?) {
        isAddSketchAction = action == "add_sketch"
    }

    /**
     * "insert_block_task" and "add_sketch" mark the insert as coming from the block panel, and any
     * other type clears the flag.
     */
    private fun updateInsertBlockAction(action: String?) {
        isInsertBlockAction = action == "insert_block_task" || action == "add_sketch"
    }

    // hides the keyboard before the assistant list is shown in the panel
    internal suspend fun showAiAssistantContent(dataList: List<AiAssistantUiModel>?, callback: (AiAssistantUiModel, Int) -> Unit) {
        formattingBar?.let {
            helper?.let { detector -> hideSoftInputAndAwait(detector, it) }
        }
        aiAssistantRecyclerView?.clickListener = object : AiAssistantRecyclerView.ItemClickListener { override fun onItemClick(model: AiAssistantUiModel, position: Int) {
            // Scenarios that have options, such as translation, open the language panel first.
            // Other scenarios go straight to the callback.
            if (model.scenarioItemData?.options != null) {
                showLanguagePanel(model, dataList)
            } else {
                callback.invoke(model, position)
            }
        } }
        aiAssistantRecyclerView?.setup(dataList.orEmpty())

        setAiMode(2)
    }






    private var contentContainer: ViewGroup? = null





    private var bottomPanelShown = false



    /**
     * Created in createContentView. updateCommentThread uses it, so no thread update may arrive
     * before the view exists.
     */
    private lateinit var mCommentAdapter: CommentAdapter

    /**
     * Set when the note menu is shown, and consumed by the insert sheet's STATE_HIDDEN callback,
     * which then skips restoreAiPanel once.
     */
    private var noteMenuShown = false
    private var noteMenuPending = false



    /**
     * Network repository created on first use.
     */
    internal val cyriLinNetRepository by lazy { CyriLinNetRepository() }

    /**
     * Used for the expanded state. The scroller and its child take the sheet's measured height and
     * scroll back to the top, so the whole list fits the expanded sheet.
     */
    private fun resetLayoutHeight() {
        scrollView2?.layoutParams?.height = bottomSheet?.measuredHeight!!
        scrollView2?.getChildAt(0)?.layoutParams?.height = bottomSheet?.measuredHeight!!
        scrollView2?.smoothScrollTo(0, 0)
        bottomSheet?.requestLayout()
        scrollView2?.isNestedScrollingEnabled = true
    }

    /**
     * Any exception, including a missing attachmentManager, gives null. force is passed on to
     * loadResources. Hashes are compared with TextUtils.equals, so a null hash matches only a null
     * hash.
     */
    private fun findResourceByHash(resourceHash: String?, force: Boolean = false): DraftResource? {
        return runCatching {
            attachmentManager!!.loadResources(force).firstOrNull { TextUtils.equals(it.hashHex, resourceHash) }
        }.getOrNull()
    }

    /**
     * "add_sketch" is recorded as an editor action and every other action as a block selection.
     */
    private fun trackAction(action: String?) {
        if ("add_sketch" == action) {
            Tracker.trackEvent("peltelio", "note_editor_action", action, createActionMap())
        } else {
            Tracker.trackEvent("peltelio", "block_selection", action, createActionMap())
        }
    }

    /**
     * Null when there is no composer. A composer of another type fails the cast.
     */
    private val richTextComposerCe: RichTextComposerCe?
        get() = if (composer != null) composer as RichTextComposerCe else null

    // Without an alternate icon the base icon is tinted grey or green; otherwise one of the two icons is picked.
    private fun tintIcon(resId: Int, icon: Int? = null, tracking: Boolean = isReadOnlyMode()): Drawable {
        val drawable: Drawable
        if (icon == null) {
            // The default for tracking comes from isReadOnlyMode(), which this class overrides to
            // true.
            drawable = DrawableCompat.wrap(appContext.resources.getDrawable(resId, null))
            drawable.setTint(Color.parseColor(if (tracking) "#9696A5" else "#00BF66"))
        } else {
            drawable = appContext.resources.getDrawable(if (tracking) icon else resId, null)
        }
        return drawable
    }

    /**
     * Queries the draft-resource table for one hash. Each row goes through createDraftResource, so
     * missing URIs are filled in. The first match is returned, or null.
     */
    private fun findDraftResource(resourceHash: String): DraftResource? {
        val result = DraftResourceQueries.queryDraftResourcesByHashes(
            account,
            getNoteGuid(),
            isLinkedNote(),
            listOf(resourceHash),
            Converter { createDraftResource(it) }
        )

        return if (result != null && result.size > 0) result[0] else null
    }

    /**
     * Shares a paper block. Nothing happens without a composer. The progress dialog shows while
     * EverPaperShareCoroutine runs on IO, and the result goes to onShareExtractResult. Only a
     * socket timeout is caught here.
     */
    private fun handleEverPaperBlockShare(event: CyriLinShareEvent) {
        if (composer != null) {
            lifecycleScope.launch(Dispatchers.Main) {
                showProgressDialog(R.string.everamrker_extract_share_wait)
                try {
                    val result = withContext(Dispatchers.IO) {
                        EverPaperShareCoroutine(event)
                    }
                    onShareExtractResult(result, event)
                } catch (ste: SocketTimeoutException) {
                    hideProgressDialog()
                    ToastUtils.show(R.string.everamrker_extract_share_timeout)
                }
            }
        }
    }

    /**
     * After a sync, the existing note is loaded again and the resource lookup continues in
     * onExistingNoteInitialized.
     */
    private fun onNoteSynced(tree: Tree, hash: String) {
        if (tree.isLoggable(3, null)) {
            tree.log(3, null, null, "downloadResource():: sync note callback.")
        }
        loadExistingNote(mActivity.intent, false, { onExistingNoteInitialized(tree, hash) }, false)
    }

    /**
     * Hides the insert sheet and the translation language panel together.
     */
    private fun hideBottomSheet() {
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        bottomView?.visibility = View.GONE
    }

    /** Closes the insert panel (the bottom sheet of block buttons), as its buttons do before inserting. */
    fun dismissInsertPanel() = hideBottomSheet()

    /**
     * Records the tap and enters editing.
     */
    internal fun onRichTextTipClick(v: View) {
        trackRteEvent("click_rte_tip_bar")
        beginEditing()
    }

    /**
     * Adds the mind-map file as an attachment of kind 13 with the block's name, mime type and
     * ENML. It needs a non-null URI, which the caller builds from an existing file.
     */
    private fun onMindMapAttachmentReady(uri: Uri?, block: MindMapBlockAttachment, length: Long) {
        addAttachmentSimple(Attachment(context, uri!!, 13, block.filename, block.mime, length, null, null, block.enml), false)
    }

    /**
     * A null thread changes nothing. A resolved thread shows the resolved badge and the reopen
     * button, and an open thread shows the resolve button. An unsynced note hides all three. The
     * adapter then shows the thread's comments, with actions only in full-screen mode.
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

            if (!isSynced()) {
                commentResolved?.visibility = View.GONE
                commentBar?.visibility = View.GONE
                commentBottomBarReopen?.visibility = View.GONE
            }
            mCommentAdapter.setComments(thread.comments)
            mCommentAdapter.setThread(thread)
            mCommentAdapter.setShowActions(fullScreenMode)
            mCommentAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Writes one new resource row for the note, with a fresh guid and the resource's metadata. It
     * is marked dirty and not cached, so sync uploads it and the file is fetched again.
     * recoveryHistory uses it for resources that have no draft row.
     */
    private fun insertResourceRecord(resource: Resource, noteGuid: String?) {

        val values = ContentValues(25)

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
        account.getProviderWriter().bulkInsert(ProviderContract.ResourcesTable.CONTENT_URI, valuesList.toTypedArray(), true)
    }

    fun isCurrentBlock(mediaId: String?): Boolean {
        // True only while editing is locked and the editor shows the note with this guid.
        return editingLocked && getNoteGuid() == mediaId
    }

    /**
     * Before saving, opens the transcriptions purchase screen with its banner offer code and
     * records the accepted upsell.
     */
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

    /**
     * Returns true while audio is active. Otherwise it returns true only when a CE composer exists
     * and reports its content as saved in the account.
     */
    fun checkUnsavedContent(): Boolean {
        if (!isAudioActive()) {
            val ce = richTextComposerCe
            if (ce == null || !ce.isSavedInAccount) {
                return false
            }
        }
        return true
    }

    /**
     * Clears both menu flags at once. On the UI thread it then shows the formatting bar for a
     * synced note or the read-only bar for an unsynced one.
     */
    fun dismissNoteMenu() {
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




    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ViewGroup {
        val onCreateView = super.createContentView(inflater, container, savedInstanceState)
        // Both high-frequency module stubs get their layouts before inflate, because a ViewStub
        // uses the layout set at the moment it is inflated.
        val stub = onCreateView.findViewById<ViewStub>(R.id.high_modules_stub1)
        val stub2 = onCreateView.findViewById<ViewStub>(R.id.high_modules_stub2)
        val title = onCreateView.findViewById<TextView>(R.id.scene_block_title)
        stub.setLayoutResource(R.layout.view_module_super_planb)
        stub2.setLayoutResource(R.layout.view_module_media_planb)
        title.setText(R.string.scene_blocks)
        stub.inflate()
        stub2.inflate()
        noteDetailTitleView?.setTitleHint(getString(R.string.untitled_note))
        // The convert-to-RTE banner. Its "no tips" row toggles the hide box, which
        // onConvertBannerClose reads when the banner is closed.
        commentPanelContainer = onCreateView.findViewById(R.id.cl_convert_rte)
        if (onCreateView != null) {
            val tvConvertRte = onCreateView.findViewById<TextView>(R.id.tv_convert_rte)
            val llNoTips = onCreateView.findViewById<LinearLayout>(R.id.ll_no_tips)
            val ivHide = onCreateView.findViewById<ImageView>(R.id.iv_hide)
            val llLearnMore = onCreateView.findViewById<LinearLayout>(R.id.ll_learn_more)
            val ivRteConvertClose = onCreateView.findViewById<ImageView>(R.id.iv_rte_convert_close)
            llNoTips.setOnClickListener {
                ivHide.visibility = if (ivHide.visibility != View.VISIBLE) View.VISIBLE else View.GONE
                ivHide.isSelected = ivHide.visibility == View.VISIBLE
            }
            llLearnMore.setOnClickListener {
                NavigationClickListener(this@PelteLioFragment, 14).onClick(it)
            }
            ivRteConvertClose.setOnClickListener {
                onConvertBannerClose(ivHide)
            }
            tvConvertRte.setOnClickListener {
                convertNoteToRte(true, false)
            }
        }
        // A title passed in by the real-time entry replaces the note title.
        val extra = requireActivity().intent.getStringExtra("EXTRA_TITLE_FROM_REAL_TIME")
        if (extra != null) {
            noteDetailTitleView?.setNoteTitle(extra)
        }
        if (isNewLayout()) {
            noteDetailTitleView?.setTitleTextColor(R.color.note_header_title_new_layout)
        } else {
            noteDetailTitleView?.setTitleTextColor(R.color.note_header_title)
        }
        // Keyboard detector used by onAddClick and showAiAssistantContent to wait for the keyboard
        // to close, and detached in onDestroy.
        helper = KeyboardVisibilityDetector(getHostActivity())
        bottomSheet = onCreateView.findViewById(R.id.bottom_sheet)
        scrollView2 = onCreateView.findViewById(R.id.bottom_sheet_scroller_list)
        bottomLayout = onCreateView.findViewById(R.id.high_modules_scroller_list_content)
        aiAssistantRecyclerView = onCreateView.findViewById(R.id.ai_assistant_recycler_view)
        aiFreeIcon = onCreateView.findViewById(R.id.ai_free_icon)
        aiTranslatePanelStub = onCreateView.findViewById(R.id.ai_translate_panel_viewStub)
        smartTableMask = onCreateView.findViewById(R.id.mask)
        commentStub = onCreateView.findViewById(R.id.mau_float_banner_view_stub)
        val rlModulesNote: View? = bottomSheet
        if (rlModulesNote != null) {
            rlModulesNote.findViewById<ImageView>(R.id.note).setOnClickListener {
                onInsertRelatedNoteClick()
            }
            rlModulesNote.findViewById<ImageView>(R.id.video).setOnClickListener {
                CeDialogShowRunnable(this@PelteLioFragment).run()
            }
            rlModulesNote.findViewById<ImageView>(R.id.math_latex).setOnClickListener {
                SwitchClickListener(this@PelteLioFragment, 10).onClick(it)
            }
        }
        aiContainer = onCreateView.findViewById(R.id.comment_bottom_bar)

        // The comment sheet starts hidden and can only be hidden or shown by state changes, never
        // by dragging it partway.
        backEditSheetBehavior = BottomSheetBehavior.from(onCreateView.findViewById<LinearLayout>(R.id.comment_bottom_sheet))
        backEditSheetBehavior?.apply {
            isHideable = true
            state = BottomSheetBehavior.STATE_HIDDEN
            setBottomSheetCallback(BottomSheetStateCallback(this@PelteLioFragment))
        }

        // Starts with no comments. updateCommentThread fills it when a thread opens.
        mCommentAdapter = CommentAdapter(
            emptyList(), null, false, CommentMoreMenuObserver(this)
        )
        val recyclerView = onCreateView.findViewById<RecyclerView>(R.id.listview)
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.adapter = mCommentAdapter
        commentCountText = onCreateView.findViewById(R.id.comment_group_tv)
        onCreateView.findViewById<ImageView>(R.id.comment_pre_btn).setOnClickListener {
            commentViewModel.selectPreviousThread()
        }
        onCreateView.findViewById<ImageView>(R.id.comment_next_btn).setOnClickListener {
            commentViewModel.selectNextThread()
        }
        // Touch down (0) or up (1) on the mask closes the comment sheet unless aiContainer is
        // showing. Every touch is consumed so the editor below never gets it.
        commentBottomMask = onCreateView.findViewById<View>(R.id.comment_bottom_mask)?.apply {
            setOnTouchListener { _, event ->
                val intValue = event.action
                if ((intValue == 0 || intValue == 1) && aiContainer?.visibility != View.VISIBLE) {
                    dismissCommentBottomBar()
                }
                return@setOnTouchListener true
            }
        }
        onCreateView.findViewById<View>(R.id.comment_exit)?.setOnClickListener {
            dismissCommentBottomBar()
        }
        commentLayout = onCreateView.findViewById(R.id.comment_layout)
        commentBottomBarEdit = onCreateView.findViewById<View>(R.id.comment_bottom_bar_edit).apply {
            setOnClickListener {
                onBackEditClick(it)
            }
        }
        commentBottomBarReopen = onCreateView.findViewById<View>(R.id.comment_bottom_bar_reopen).apply {
            setOnClickListener {
                commentViewModel.replyAndOpen()
            }
        }
        commentBar = onCreateView.findViewById<View>(R.id.comment_resolve).apply {
            setOnClickListener {
                commentViewModel.resolveThread()
            }
        }
        commentResolved = onCreateView.findViewById(R.id.comment_resolved)
        // The input's callbacks (exit edit, add mention, send, text change, delete mention) go to
        // small handler classes that call back into this fragment.
        commentInput = onCreateView.findViewById<CommentInputView>(R.id.comment_input_view).apply {
            setExitEditCallBack(ClearCommentsAction(this@PelteLioFragment))
            setAddAttentionCallBack(MentionListAction(this@PelteLioFragment))
            setSendCommentCallBack(LoadCommentMembersAction(this@PelteLioFragment))
            setTextChangeListener(EditableChangeHandler(this@PelteLioFragment))
            setDeleteMentionCallBack(AttentionMemberHandler(this@PelteLioFragment))
        }

        // Without a note guid the comment view model cannot be built, so the screen shows a load
        // error and finishes instead of observing.
        if (TextUtils.isEmpty(getNoteGuid())) {
            ToastUtils.show(R.string.txt_tip_load_error)
            getHostActivity()?.finish()
        } else {
            val model: CommentViewModel = commentViewModel
            // Each collector starts once the lifecycle reaches CREATED and is cancelled with the
            // fragment.
            lifecycleScope.launchWhenCreated {
                ObserveCommentsContinuation(model, this@PelteLioFragment).execute()
            }
            lifecycleScope.launchWhenCreated {
                observeCommentViewModel(model)
            }
            lifecycleScope.launchWhenCreated {
                collectCommentMembers(model)
            }
            lifecycleScope.launchWhenCreated {
                observeAiLiveData()
            }
            // An open thread disables the new-thread input, shows the thread and loads its reply
            // mentions. With no thread the input is enabled and the sheet closes.
            model.currentThread.observe(this@PelteLioFragment) { uiThread ->
                if (uiThread != null) {
                    setCommentInputEnable(false)
                    updateCommentThread(uiThread)
                    val members = commentViewModel.replyMentions.value
                    if (!members.isNullOrEmpty()) {
                        commentInput!!.setAtMentions(members)
                    }
                } else {
                    setCommentInputEnable(true)
                    dismissCommentBottomBar()
                }
            }
            // The position is zero-based. (2, 7) shows "3/7", and a negative position hides the
            // counter.
            model.threadPosition.observe(this@PelteLioFragment) { pair ->
                if (pair.first >= 0) {
                    commentCountText?.visibility = View.VISIBLE
                    commentCountText?.text = "${pair.first + 1}/${pair.second}"
                } else {
                    commentCountText?.visibility = View.GONE
                }
            }
            model.hasCurrentThread.observe(this@PelteLioFragment, InThreadStatusObserver(this@PelteLioFragment, model))
            model.selectionInfo.observe(this@PelteLioFragment) {
                if (it == null) {
                    dismissCommentBottomBar()
                }
            }
            // A new thread's text disables the input via the same flag and closes the bottom bar;
            // the members picked for it are shown in the input.
            model.newThreadText.observe(this@PelteLioFragment) {
                setCommentInputEnable(false)
                dismissCommentBottomBar()
            }
            model.newThreadMentions.observe(this@PelteLioFragment, DiscoveryUpdateObserver(this@PelteLioFragment, 2))
        }
        // For VelviTra notes outside history preview, threads and profile info load on the Default
        // dispatcher.
        if (isVelviTraNote() && !isHistoryPreviewMode()) {
            lifecycleScope.launch(Dispatchers.Default) {
                commentViewModel.loadAllThreads()
            }
            lifecycleScope.launch(Dispatchers.Default) {
                commentViewModel.fetchProfileInfo(getLinkedNotebookGuid(), getVelviTraGuid())
            }
        }
        if (isVelviTraNote() && isReadOnly()) {
            val toolBarLayout = headerView?.getTitleView()
            toolBarLayout?.setTitleEnabled(false)
        }
        // Follows the note's database row for as long as the lifecycle scope lasts.
        lifecycleScope.launch {
            observeNoteState()
        }
        // bottomSheet must have been found in the layout above.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet!!)
        bottomSheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        resetLayoutHeight()
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        resetBottomSheetLayout()
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        // Hiding the sheet for the note menu sets noteMenuShown. That single hide
                        // consumes the flag and does not bring the editor back.
                        if (noteMenuShown) {
                            noteMenuShown = false
                        } else {
                            restoreAiPanel()
                        }
                    }
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                        resetBottomSheetLayout()
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })
        // The sheet starts hidden. setAiMode opens it to half height when a module button or the
        // add button asks for it.
        bottomSheetBehavior?.setHideable(true)
        bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_HIDDEN)

        /** 高频模块  */
        formattingBar = onCreateView.findViewById(R.id.bar)
        // The formatting bar gets its dispatcher listener only if the composer already exists at
        // this point.
        if (commandDispatcher != null) {
            formattingBar?.setCeCommandDispatcher(FormattingBarListener(this))
        }
        formattingBar?.apply {
            setModulesBlock {
                lifecycleScope.launch {
                    setAiMode(1)
                }
            }
            setCommentNewBlock {
                trackCommentAdd("keyboarad_selection")
                commentViewModel.prepareAndShowNewThread()
            }
            setCommentHistoryBlock {
                lifecycleScope.launch {
                    showAllThreadDialogCoroutine()
                }
            }
            setTrackDataCallback({ trackAction(it) },
                { Tracker.trackEvent("peltelio", "note_editor_action", it, this@PelteLioFragment.createActionMap()) },
                { trackFontLibrary(it) },
                { Tracker.trackEvent("peltelio", "note_editor_action", "insert_block_callout", this@PelteLioFragment.createActionMap()) })
            // Hidden until the keyboard or refreshViews shows it.
            visibility = View.GONE
            setShowKeyBoardBlock {
                restoreAiPanel()
            }
            setAiAssistantVisible(AiFeatureGate.shouldShowEntryAiAssistant())
            // The AI button is disabled while the title has focus.
            setAiAssistantEnabled(noteDetailTitleView?.isTitleFocused() != true)
            setAiAssistantBlock {
                trackAiEntryClick("top_bar")
                getHostActivity()?.let { activity ->
                    if (!AiFeatureGate.shouldShowBindMobile()) {
                        AiPaywallRemindManager.prepareLaunchAI(this@PelteLioFragment.requireActivity(), 2, null)
                    } else {
                        AiPaywallRemindManager.prepareLaunchAI(activity, 2) { ShowAiAssistantLauncher(this@PelteLioFragment)() }
                    }
                }
            }
        }
        val dispatcher: CeCommandDispatcher? = commandDispatcher
        // Every block button first hides the sheet. Photo, file, audio file, OCR, handwriting and
        // material sources are marked as inserts from the block panel before the attachment flow
        // runs.
        val attachmentCallback: (Any?) -> Unit = { source ->
            hideBottomSheet()
            if (source != null) {
                // 从Bottom Sheet添加附件时标记为正在插入
                if (source == AttachmentType.ATTACH_PHOTO || source == AttachmentType.ATTACH_FILE
                    || source == AttachmentType.ATTACH_AUDIO_FILE || source == AttachmentType.OCR
                    || source == AttachmentType.CREATE_HANDWRITING
                    || source == AttachmentType.MATERIAL
                ) {
                    isInsertBlockAction = true
                }
                handleAttachmentType(source as AttachmentType)
            }
        }
        // Each dispatch type updates the insert flag, then the sketch flag, then is recorded. The
        // flags must be set before the attachment callback reads them.
        val trackCallback: (String) -> Unit = { dispatchType ->
            updateInsertBlockAction(dispatchType)
            updateSketchAction(dispatchType)
            trackAction(dispatchType)
        }
        // The block buttons need a dispatcher. Without one they get no listeners.
        if (dispatcher != null) {
            onCreateView.findViewById<ImageView>(R.id.smart_table)
                .setOnClickListener(InsertSmartTableListener(trackCallback, attachmentCallback, dispatcher))
            onCreateView.findViewById<ImageView>(R.id.codeblock)
                .setOnClickListener(LotteryClickHandler(trackCallback, attachmentCallback, dispatcher, 1))
            onCreateView.findViewById<ImageView>(R.id.callOut)
                .setOnClickListener(ClickHandler(trackCallback, attachmentCallback, dispatcher, 2))
            onCreateView.findViewById<ImageView>(R.id.book_mark)
                .setOnClickListener(InsertBookmarkListener(trackCallback, attachmentCallback, onCreateView, dispatcher))
            onCreateView.findViewById<ImageView>(R.id.table)
                .setOnClickListener(TalkAiMenuClickListener(trackCallback, attachmentCallback, dispatcher))
            onCreateView.findViewById<ImageView>(R.id.codeinline)
                .setOnClickListener(TalkAiActionClickListener(trackCallback, attachmentCallback, dispatcher))
            onCreateView.findViewById<ImageView>(R.id.date)
                .setOnClickListener(RalveRixClickListener(trackCallback, attachmentCallback, dispatcher, 1))
            onCreateView.findViewById<ImageView>(R.id.material)
                .setOnClickListener(WorkspaceClickListener(trackCallback, attachmentCallback, 6))
            ConfigManager.getInstance().getValue("libary_enter_upgrade_tag_enabled", "")
            onCreateView.findViewById<ImageView>(R.id.attachment)
                .setOnClickListener(PairedClickListener(trackCallback, attachmentCallback, 5))
            onCreateView.findViewById<ImageView>(R.id.image)
                .setOnClickListener(PhotoClickHandler(trackCallback, attachmentCallback, 2))
            onCreateView.findViewById<ImageView>(R.id.record)
                .setOnClickListener(ComboClickListener(trackCallback, attachmentCallback, 3))
            onCreateView.findViewById<ImageView>(R.id.audio)
                .setOnClickListener(BluetoothOrAudioClickListener(trackCallback, attachmentCallback, 2))
            onCreateView.findViewById<ImageView>(R.id.ocr)
                .setOnClickListener(ActionClickListener(trackCallback, attachmentCallback, 3))
            onCreateView.findViewById<ImageView>(R.id.write)
                .setOnClickListener(DialogActionClickListener(trackCallback, attachmentCallback, 1))
        }

        onCreateView.findViewById<ImageView>(R.id.cloud_font_icon).setOnClickListener(PaymentClickListener(this, 14))
        onCreateView.findViewById<ImageView>(R.id.mindMap_icon).setOnClickListener(MultiTargetClickListener(this, 13))
        onCreateView.findViewById<ImageView>(R.id.take_photo)?.setOnClickListener(TakePhotoClickListener(this, 9))
        onCreateView.findViewById<ImageView>(R.id.outline_icon).setOnClickListener(TaskClickListener(this, 13))
        // The formatting bar listens to the composer's inline style so its buttons show the
        // current formatting.
        val composer: RichTextComposerCe? = this.richTextComposer
        if (composer != null) {
            (composer as RichTextComposerCe).inlineStyleState.addListener(formattingBar!!)
        }
        // Cloud font materials start syncing and the VIP listener is added. onDestroyView removes
        // the listener.
        MaterialSyncService.startSync(MaterialType.CLOUD_FONT)
        MembershipManager.getInstance().addListener(MembershipType.MATERIAL_VIP, materialVipListener)
        commandDispatcher?.apply {
            setAiClientEnabled(AiFeatureGate.isAiDisclaimerAgreed())
        }
        coordinatorLayout = onCreateView.findViewById(R.id.super_note_container)
        // A touch intercepted by the container hides the note directory.
        coordinatorLayout?.setTouchInterceptorCallback {
            commandDispatcher?.hideNoteDir()
        }
        return onCreateView
    }



    /**
     * Gson created on first use, for the mention-info JSON in handleCeSetUpDone.
     */
    private val gsonLazy = lazy { Gson() }

    /**
     * Set by handleCeSetUpDone and cleared by prepareEditor, so the content reload there runs once
     * per setup. isEligibleForEdit also requires it.
     */
    private var inlineEditing = false



    /**
     * Set by onAfterSave after the book title changes, and cleared by onDraftBound once the marker
     * data is written into the draft's meta info.
     */
    private var isSheetExpanded = false


    /**
     * Set by showNoteMenu. isInkEnabled reads it, and onConfigurationChanged uses it to hide the
     * note directory on rotation.
     */
    private var formatBarEnabled = false

    /**
     * Set when the note directory opens from the menu and cleared by showNoteMenu. isInkEnabled
     * reads it.
     */
    private var isTableMaskShown = false

    /**
     * A link to a note that is not a space note shows a "not found" toast and stops. A link that
     * cannot be parsed is left to the base class.
     */
    override fun openLockedNoteFromUri(uri: Uri) {
        val linkInfo = EvernoteLinks.getNoteLinkInfo(AccountUtils.accountManager().account, uri)
        if (linkInfo != null && !TaskNoteUtil.isSpaceNote(linkInfo.guid)) {
            showToastResource(R.string.note_not_found_ensure_access)
            return
        }
        super.openLockedNoteFromUri(uri)
    }

    /**
     * Sets the flags at once, then on the UI thread hides the formatting bar and any overlay and
     * marks the container as showing the menu.
     */
    fun showNoteMenu() {
        formatBarEnabled = true
        isTableMaskShown = false
        requireActivity().runOnUiThread {
            formattingBar?.visibility = View.GONE
            hideOverlay()
            coordinatorLayout?.setNoteMenuShown(true)
        }
    }

    /**
     * Asks the editor to insert an empty block at the top.
     */
    fun flushCommands() {
        commandDispatcher?.insertEmptyBlockToTop()
    }

    /**
     * New notes use the smart-table menu and existing notes the CE menu.
     */
    override fun getMenuResId(): Int {
        return if (isNewNote()) {
            R.menu.note_editor_smart_table
        } else {
            R.menu.note_editor_ce
        }
    }

    override fun isInkEnabled(): Boolean {
        return formatBarEnabled || isTableMaskShown
    }

    /**
     * Runs when the CE editor finishes setup. A mention deep link focuses its thread 600 ms later
     * when the note is editable, after pending reply and new-thread state is cleared. Online
     * marker data scrolls the editor to the bottom after the same delay.
     */
    fun handleCeSetUpDone() {
        inlineEditing = true
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "【PelteLioFragment】【onCESetUpDone】: onCESetUpDone")
        }

        val extraCommentMentionInfo = getEffectiveIntent()?.getStringExtra(EXTRA_COMMENT_MENTION_INFO)
        if (extraCommentMentionInfo != null) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "【PelteLioFragment】【onCESetUpDone】: $extraCommentMentionInfo")
            }
            // The extra must be valid DeepLinkMentionInfo JSON. A parse failure is not caught
            // here.
            val mentionInfo = gsonLazy.value.fromJson(
                extraCommentMentionInfo,
                DeepLinkMentionInfo::class.java
            )
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "【PelteLioFragment】【onCESetUpDone】: mentionInfo :$mentionInfo")
            }
            if (mentionInfo.threadGuid.isNotEmpty() && isEditable2) {
                lifecycleScope.launch {
                    clearPendingState()
                    delay(600)
                    commentViewModel.focusThread(
                        mentionInfo.threadGuid,
                        false
                    )
                }
            }
        }
        if (getEffectiveIntent()?.getBooleanExtra(EXTRA_FROM_CYRILIN_ONLINE_DATA, false) == true) {
            lifecycleScope.launch {
                delay(600)
                commandDispatcher?.scrollToBottom()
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
        if (isEditingLocked() && !isDirty && isSheetExpanded) {
            if (richTextComposer?.cyrilinData != null) {
                metaInfo?.putAppData(
                    "obnevio.marker",
                    Base64Util.encodeBase64(richTextComposer?.cyrilinData?.toJson())
                )
                isSheetExpanded = false
                logging3.Timber.i { "笔记名称修改" + richTextComposer?.cyrilinData?.title + ",修改metaInfo" }
            }
        }
    }

    /**
     * In table mode the AI button is disabled. Otherwise it is enabled again and the current title
     * is sent to the editor. This casts composer, so a composer must exist.
     */
    fun setFormattingBarEnabled(isTableMode: Boolean) {
        formattingBar?.setAiAssistantEnabled(!isTableMode)
        if (!isTableMode) {
            val title = noteDetailTitleView?.getTitleText()?.toString() ?: ""
            (composer as RichTextComposerCe).commandDispatcher?.setTitle(title)
        }
    }

    /**
     * Every content class opens in CE_PESO mode.
     */
    override fun getCeNote(contentClass: ContentClass?): EditorMode {
        return EditorMode.CE_PESO
    }

    /**
     * Sends a copy command to the editor.
     */
    fun clearCommandState() {
        commandDispatcher?.copy()
    }

    /**
     * Sends a cut command to the editor.
     */
    fun resetCommandState() {
        commandDispatcher?.cut()
    }

    /**
     * True only for MARKER drafts, and false when there is no draft. Marker book data, the title
     * sync and the share flows depend on it.
     */
    open fun isEditingLocked(): Boolean {
        val contentClass = attachmentManager?.draft?.contentClass
        return contentClass == ContentClass.MARKER
    }

    /**
     * While a URI task runs, the menu icon takes the checkbox border colour and shows a check when
     * visible or an arrow otherwise. Otherwise the base icon is used.
     */
    override fun getMenuIcon(): MaterialMenuDrawable.IconState {
        if (materialMenu != null && homeIcon != null) {
            materialMenu!!.setColor(
                requireActivity().getThemeColor(
                    if (isUriTaskRunning) R.attr.checkboxBorder else R.attr.checkboxCheck
                )
            )
        }
        return if (isUriTaskRunning) {
            if (isVisibleToUser()) MaterialMenuDrawable.IconState.CHECK
            else MaterialMenuDrawable.IconState.ARROW
        } else {
            super.getMenuIcon()
        }
    }

    /**
     * Records the refresh and reloads all comment threads.
     */
    @MainThread
    override fun refreshToolbar() {
        trackCommentAdd("longpress_selection")
        reloadComments()
    }

    /**
     * All seven conditions must hold before the editor accepts an external edit for this guid:
     * same note, no redo pending, nothing unsaved, a marker note, CE setup done, visible and
     * synced.
     */
    fun isEligibleForEdit(guid: String): Boolean {
        return getNoteGuid() == guid &&
                !isRedoEnabled &&
                !isDirty &&
                isEditingLocked() &&
                inlineEditing &&
                isVisibleToUser() &&
                isSynced()
    }

    /**
     * True only for paper mini book drafts. Share uses it to choose PaperMiniShareDialog.
     */
    open fun isEditorLocked(): Boolean {
        val contentClass = attachmentManager?.draft?.contentClass
        return contentClass == ContentClass.MARKER_PAPER_MINI_BOOK
    }

    /**
     * After a save, when a marker note with a non-empty book title has a header title that differs
     * from it, the header title is copied into the stored book data. For example, header "Notes 2"
     * against book "Notes" makes the book "Notes 2". SSC books are left out.
     */
    override fun onAfterSave() {
        if (isEditingLocked() &&
            !isDirty &&
            richTextComposer?.isCyriLinSsc() != true &&
            (richTextComposer?.cyrilinData?.title?.isNotEmpty() == true) &&
            headerView?.titleText != richTextComposer?.cyrilinData?.title
        ) {
            // Tells the next onDraftBound to write the updated marker data into the draft's meta
            // info.
            isSheetExpanded = true

            val appData =
                with(CyriLinRepository) { account.getNoteAppData(getNoteGuid(), isLinkedNote()) }
            appData.title = headerView!!.titleText
            richTextComposer?.cyrilinData = appData
            commandDispatcher?.updateBookInfo(appData)
            CyriLinRepository.saveNoteAppData(
                account,
                getNoteGuid(),
                isLinkedNote(),
                appData
            )
            CyriLinRepository.markNoteDirty(account, getNoteGuid(), isLinkedNote())
            publishBookUpdate(appData)
            logging3.Timber.i { "笔记名称修改" + appData.title + ",修改marker书籍名称" }
        }
    }

    /**
     * Only outline notes show the comment buttons. Profile info is fetched again whenever the
     * header is set up.
     */
    override fun initNoteHeaderView() {
        super.initNoteHeaderView()
        if (!isOutlineNote()) {
            formattingBar?.hideCommentButtons()
        } else {
            formattingBar?.showCommentButtons()
        }
        commentViewModel.fetchProfileInfo(getLinkedNotebookGuid(), getVelviTraGuid())
    }

    /**
     * Leaving edit mode also closes any open thread and the insert sheet.
     */
    override fun updateEditable(editable: Boolean) {
        super.updateEditable(editable)
        if (!editable) {
            commentViewModel.clearCurrentThread()
            hideBottomSheet()
        }
    }

    /**
     * Sends the font list to the editor, which needs the dispatcher to exist.
     */
    fun fillFonts(fillFonts: ArrayList<Font>) {
        commandDispatcher!!.setCloudFontInfo(fillFonts)
    }

    /**
     * Clears both the reply draft and the new-thread draft.
     */
    fun clearPendingState() {
        commentViewModel.clearReplyState()
        commentViewModel.clearNewThreadState()
    }

    /**
     * Passes the font name and path to the dispatcher's setDateTaskInfo.
     */
    fun dispatchStrings(
        fontName: String,
        fontPath: String
    ) {
        commandDispatcher?.setDateTaskInfo(fontName, fontPath)
    }

    /**
     * True only for drafts whose content class ContentUtils marks as a special source, and false
     * without a draft.
     */
    override fun isOutlineNote(): Boolean {
        val contentClass = attachmentManager?.draft?.contentClass
        return contentClass != null && ContentUtils.isSpecialSource(contentClass)
    }

    fun setMenuView(commentPlaceholder: View?) {
        this.commentPlaceholder = commentPlaceholder
    }

    /**
     * A broadcast that arrives after the view is gone returns false without reaching the base
     * class. An upload broadcast sends every AttachmentCe of the uploaded hash to the editor with
     * the broadcast's linked flag, and then the base class handles it too.
     */
    override fun onSyncBroadcast(context: Context?, intent: Intent): Boolean {
        if (!isAttachedToActivity || mbIsExited || view == null) {
            return false
        } else {
            if ("com.obnevio.action.ACTION_RESOURCE_UPLOADED" == intent?.action) {
                val extras = intent.extras
                val attachments = ArrayList<AttachmentCe>()
                var isLinkedFlag = false
                if (extras != null) {
                    (composer as RichTextComposerCe).attachments.getGroup(
                        extras.getString("hash")
                    )?.forEach { attachment ->
                        if (attachment is AttachmentCe) {
                            attachments.add(attachment)
                        }
                    }
                    isLinkedFlag =
                        isTrue(extras.getInt("is_linked_flag"))
                }
                commandDispatcher!!.sendResources(
                    attachments,
                    isLinkedFlag,
                    true,
                    true,
                    isMine = this is AIMediaNoteFragment
                )
            }
            return super.onSyncBroadcast(context, intent)
        }
    }


    /**
     * Read through isEditorReady, and consumeMarkerData inserts marker data only when it is true.
     */
    private var editorReady = false


    // formatting

    private var hideFormattingBarOnce = false

    /**
     * While true, refreshThreads and updateThreads skip loading threads.
     * ignoreActiveThreadForaWhile sets it for one second.
     */
    private var ignoringActiveThread = false
    private var formattingBarDisabled = false


    /**
     * Reloads the editor and its rich text from the draft resources only when inlineEditing is
     * set, clearing it first. Any failure during the reload is dropped by runCatching.
     */
    override fun prepareEditor() {
        if (inlineEditing) {
            inlineEditing = false
            runCatching {
                (composer as RichTextComposerCe?)?.reloadEditor()
                setRichTextFromNote(attachmentManager?.resources?.let { createAttachments(it) }, true)
            }
        }
    }

    fun startAudioRecording() {
        handleAttachmentType(NoteAttachmentDialog.AttachmentType.RECORD_AUDIO)
    }

    fun hideFormattingBar() {
        formattingBar?.clearFontStyle()
    }

    /**
     * Stores the smart-table position and sets refreshPending, so setupToolbar rebuilds the
     * options menu for the new position.
     */
    fun setStatus(
        position: Int,
        force: Boolean
    ) {
        refreshPending = true
        commandPosition = position
        setupToolbar()
    }

    override fun prepareMenuItem(
        menu: Menu,
        menuItem: MenuItem
    ) {
        when (menuItem.itemId) {
            R.id.attach_btn -> menuItem.isVisible = false
            R.id.format_btn -> menuItem.isVisible = false
            R.id.last_attachment_btn -> menuItem.isVisible = false
            R.id.more_btn -> menuItem.isVisible = shouldShowMenu()
            R.id.simplify_formatting, R.id.note_view_send -> menuItem.isVisible = false
            // A space note whose active state is 0 hides the share-count item. The lookup blocks
            // the calling thread until the first value arrives, with -1 as the default.
            R.id.note_share_count -> {
                // 协作空间笔记状态为 0 时隐藏该按钮
                val active =
                    if (TextUtils.isEmpty(getVelviTraGuid())) null
                    else VelviTraNoteDao().getActiveStateOfNote(getVelviTraGuid()).blockingFirst(-1) as Int?
                if (active != null && active == 0) {
                    menuItem.isVisible = false
                } else {
                    val shareCount = headerView!!.memberCount
                    // The item is hidden when sharing is off, or when there is at most one member
                    // and sharing is not enabled. For example, 3 members show the item with "3",
                    // while 1 member with sharing enabled shows the item without the number.
                    if (!isShareEnabled() || shareCount <= 1 && !headerView!!.isSharedEnabled()) {
                        menuItem.isVisible = false
                    } else {
                        menuItem.isVisible = true
                        val actionLayout = menuItem.actionView!!
                        val tvShareCount =
                            actionLayout.findViewById<TextView>(R.id.textView_note_share_count)
                        tvShareCount.text = "$shareCount"
                        tvShareCount.visibility =
                            if (shareCount > 1) View.VISIBLE else View.GONE
                        actionLayout.setOnClickListener(DispatchClickHandler(this, menuItem, 3))
                    }
                }
                menuItem.isEnabled = !isDeletedNote()
                menuItem.setIcon(
                    getIconDrawable(R.drawable.redesign_vd_profile_multiuser)
                )
            }
            R.id.note_view_share -> {
                menuItem.isEnabled = !isDeletedNote()
                menuItem.isVisible = true
                menuItem.setIcon(
                    getIconDrawable(R.drawable.redesign_vd_note_share)
                )
            }
            R.id.note_view_work_chat -> {
                //笔记为共享笔记时，不显示工作聊天图标
                val sc = headerView!!.memberCount
                // The chat item is hidden when sharing is on and the note has other members, is
                // shared, or was not shared by the current user.
                if (isShareEnabled() && (sc > 1 || headerView!!.isSharedEnabled() || !headerView!!.isSharedByCurrentUser())
                ) {
                    menuItem.isVisible = false
                }
                menuItem.isEnabled = !isDeletedNote()
                // The base class prepares the item before the icon is set, and the grey icon is
                // chosen from the enabled state left after that.
                super.prepareMenuItem(menu, menuItem)
                menuItem.setIcon(
                    getIconDrawable(
                        R.drawable.redesign_vd_note_work_chat,
                        R.drawable.redesign_vd_note_work_chat_gray,
                        !menuItem.isEnabled
                    )
                )
            }
            R.id.statistics_btn -> {
                menuItem.isVisible = shouldShowMenu()
            }
            R.id.note_dir -> {
                menuItem.isVisible = true
            }
            else -> super.prepareMenuItem(menu, menuItem)
        }
    }

    @MainThread
    override fun onAttachmentsChanged(attachments: List<String>) {
        trackCommentRefresh("longpress_selection")
        updateThreads(attachments)
    }

    override fun onFormatBarVisibilityChanged(
        oldState: FormatBarState?,
        newState: FormatBarState?
    ) {
        formatBarController.refresh()
    }

    /**
     * Shows the fix-RTE alert only for a custom save whose applyRteSuccess is not true, and only
     * when the remote config flag is on. Dismissing the alert finishes the activity.
     */
    fun onApplyRteDone(event: ApplyRteDoneEvent) {
        if (!customSaveRequested) {
            return
        }
        if (event.applyRteSuccess == true) {
            return
        }
        if (!ConfigManager.getInstance().getValue("rte_show_ydoc_alert", false)) {
            return
        }
        if (classLogger.isLoggable(Log.DEBUG, null)) {
            classLogger.log(
                Log.DEBUG, null, null,
                "Apply rte done: $event. Error message: ${event.message} local ydoc is: " +
                        "${event.yDocLocal}, remote ydoc is: ${event.yDocRemote}"
            )
        }
        requireActivity().runOnUiThread {
            ENAlertDialogBuilder(context)
                .setMessage(R.string.fix_rte_note_message)
                .setPositiveButton(R.string.fix_rte_note_confirm, DismissClickListener())
                .setOnDismissListener(DismissListener(this))
                .create()
                .show()
        }
    }

    @MainThread
    fun reloadComments() {
        commentViewModel.loadAllThreads()
    }

    /**
     * Opens the options dialog with the options of the given block menu type.
     */
    fun showMenuOptions(menuType: BlockMenuType, event: CeEvent?) =
            showOptionsDialog(menuType.options, event)

    /**
     * Bus event with the users currently on the note, passed to the header's portraits for this
     * note guid.
     */
    @RxBusSubscribe
    @Keep
    fun awarenessChangeTest(userInfoEvent: UserInfoEvent) {
        headerView?.updatePortraitData(userInfoEvent.list, getNoteGuid())
    }

    @MainThread
    fun refreshThreads(threadIds: List<String>) {
        if (!ignoringActiveThread) {
            commentViewModel.loadThreads(threadIds)
        }
    }

    /**
     * Pending editor commands are flushed before the content is saved, so the save includes them.
     */
    override fun handleCustomSave(): Boolean {
        commandDispatcher?.flushPendingCommands()
        saveNoteContent()
        return super.handleCustomSave()
    }

    fun isEditorReady(): Boolean = editorReady

    /**
     * State changes are ignored while the editor is busy.
     */
    override fun onNoteStateChangedAbstract() {
        if (!isEditorBusy()) {
            super.onNoteStateChangedAbstract()
        }
    }

    override fun onReminderClicked() {
        Tracker.trackEvent("peltelio", "note_more", "more_click_reminders", createActionMap())
        super.onReminderClicked()
    }

    override fun onOverflowButtonClick() {
        handleToolbarAction()
    }

    /** The toolbar's overflow (note menu): the editor is blurred first, so the keyboard is down before the menu opens. */
    private fun handleToolbarAction() {
        richTextComposer?.sendEmptyKeyEvent()
        commandDispatcher?.blur()
        super.onOverflowButtonClick()
    }

    /**
     * A null list does nothing. Otherwise the editor loses focus, and the threads load unless
     * active threads are being ignored.
     */
    @MainThread
    fun updateThreads(threadIds: List<String>?) {
        if (threadIds != null) {
            richTextComposerCe?.clearFocus()
            if (!ignoringActiveThread) {
                commentViewModel.loadThreads(threadIds)
            }
        }
    }

    /**
     * A locally known resource is downloaded into the composer at once. Otherwise the note is
     * reloaded from the server once, with downloading blocking repeat requests. After the reload
     * the hash is looked up again and downloaded if it is now found.
     */
    fun downloadResource(hash: String) {
        Logs.tagged("javaClass").apply {
            val resource = findResourceByHash(hash)
            if (resource != null) {
                if (isLoggable(Log.DEBUG, null)) {
                    log(Log.DEBUG, null, null, "downloadResource():: get attachment from local is $hash")
                }
                (composer as RichTextComposerCe?)?.downloadResource(createAttachment(resource), true)
            } else {
                if (isLoggable(Log.DEBUG, null)) {
                    log(Log.DEBUG, null, null, "downloadResource():: update local note in progress hash: $hash")
                }
                if (!downloading) {
                    if (isLoggable(Log.DEBUG, null)) {
                        log(Log.DEBUG, null, null, "downloadResource():: update local note start progress hash: $hash")
                    }
                    downloading = true
                    reloadNoteFromServer(false, true) {
                        if (isLoggable(Log.DEBUG, null)) {
                            log(Log.DEBUG, null, null, "downloadResource():: update local note complete hash: $hash")
                        }
                        downloading = false
                        findResourceByHash(hash)?.let {
                            if (isLoggable(Log.DEBUG, null)) {
                                log(Log.DEBUG, null, null, "downloadResource():: get attachment from new local is $hash")
                            }
                            (composer as RichTextComposerCe?)?.downloadResource(createAttachment(it), true)
                        }
                    }
                }
            }
        }
    }

    /**
     * The formatting bar stops reacting to the keyboard while the column-title dialog is open and
     * starts again when the dialog is dismissed. Without a context nothing opens.
     */
    fun showTableColumnTitleDialog(event: EditTableColumnTitleEvent) {
        context?.let { context ->
            formattingBar?.setConcernKeyboardListener(false)
            val listener = FormattingBarListener(this)
            val dialog: Dialog = SmartTableFormatDialog(context, listener, event)
            dialog.show()
            dialog.setOnDismissListener {
                formattingBar?.setConcernKeyboardListener(true)
            }
        }
    }

    /**
     * Reports one resource's state to the editor. The hash is looked up among loaded resources,
     * then in the draft table. A known resource is sent with its resolved download state, and an
     * unknown hash is sent by hash alone.
     */
    @Throws(JSONException::class)
    fun fetchResourceStatus(hash: String) {
        if (classLogger.isLoggable(Log.DEBUG, null)) {
            classLogger.log(Log.DEBUG, null, null, "fetchResourceStatus()::hash: $hash")
        }
        var resource = findResourceByHash(hash)
        if (resource == null) {
            if (classLogger.isLoggable(Log.DEBUG, null)) {
                classLogger.log(Log.DEBUG, null, null, "fetchResourceStatus():: draft resource is null.")
            }
            resource = findDraftResource(hash)
        }
        val attachment = if (resource != null) {
            if (classLogger.isLoggable(Log.DEBUG, null)) {
                classLogger.log(Log.DEBUG, null, null, "fetchResourceStatus():: draft resource is not null finally.")
            }
            createAttachment(resource)
        } else {
            null
        }
        if (attachment != null) {
            // The raw download state is read first and then passed through resolveDownloadState,
            // which sets the final value.
            attachment.mDownloadState =
                RichTextComposerCe.getDraftLoadState(getNoteGuid(), isLinkedNote(), hash)
            customSaveRequested
            attachment.mDownloadState = attachment.resolveDownloadState(attachment.mDownloadState)
        }
        if (attachment == null) {
            if (classLogger.isLoggable(Log.DEBUG, null)) {
                classLogger.log(Log.DEBUG, null, null, "fetchResourceStatus():: attachment is null. ")
            }
            val dispatcher = commandDispatcher!!
            dispatcher.updateResource(hash)
        } else {
            if (classLogger.isLoggable(Log.DEBUG, null)) {
                classLogger.log(Log.DEBUG, null, null, "fetchResourceStatus():: attachment is not null: $attachment")
            }
            val dispatcher = commandDispatcher!!
            dispatcher.updateResources(
                listOf(attachment), isLinkedNote(), true, true,
                isMine = this is AIMediaNoteFragment
            )
        }
    }

    /**
     * Shows or hides the mask over the note while a smart table is edited.
     */
    fun setSmartTableMaskVisible(visible: Boolean) {
        smartTableMask?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    protected fun getContainerView(): ViewGroup? = commentPanelContainer

    /**
     * After the base refresh, the bar shows only when the fragment is visible, not in history
     * preview and not disabled. hideFormattingBarOnce or the composer's own hide request keeps it
     * hidden for this refresh only.
     */
    override fun refreshViews(runnable: Runnable?, force: Boolean) {
        super.refreshViews(runnable, force)
        val composerCe = composer as RichTextComposerCe?
        val barHidden = composerCe != null && composerCe.shouldHideFormattingBar()
        if (!hideFormattingBarOnce && !barHidden) {
            formattingBar?.visibility =
                if (!isVisibleToUser() || isHistoryPreviewMode() || formattingBarDisabled) View.GONE else View.VISIBLE
        } else {
            formattingBar?.visibility = View.GONE
            hideFormattingBarOnce = false
        }
    }

    fun showAiUpsell() {
        val activity = activity
        if (activity != null) {
            AiPaywallRemindManager.prepareLaunchAI(activity) {
                AiPayWallHelper.showAiPackContainer(requireActivity())
            }
        }
    }

    /**
     * Calls made off the main thread are posted to the main looper and run again there. On the
     * main thread the matching attachment goes to PelteLioAttachmentConsumer with the reply id.
     */
    fun insertRichText(
        postType: String,
        noteGuid: String,
        replyId: String
    ) {
        //检查是否在主线程
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post {
                insertRichText(
                    postType,
                    noteGuid,
                    replyId
                )
            }
        } else {
            context?.let { context ->
                (composer as RichTextComposerCe?)?.findAttachment(
                    postType,
                    noteGuid,
                    PelteLioAttachmentConsumer(replyId, this, context)::accept
                )
            }
        }
    }

    /**
     * Runs on the UI thread. Without a network a toast shows and nothing opens. Otherwise the
     * paywall opens for the block code, with the note guid when there is one.
     */
    fun openPaywall(
        code: String,
    ) {
        requireActivity().runOnUiThread {
            context?.run {
                if (DisplayUtils.isNetworkUnreachable(this)) {
                    ToastUtils.show(R.string.net_error)
                    return@run
                }
                val noteGuid = getNoteGuid()
                val intent = Intent(
                    this,
                    PelteLioPaywallActivity::class.java
                ).also {
                    it.putExtra("paywall_block", code)
                    noteGuid?.run {
                        it.putExtra("note_guid", this)
                    }
                }
                startActivityForResult(intent, layoutMode)
            }
        }
    }

    /**
     * Remove and rename are enabled only while the fragment is visible. Code-block, audio and
     * video menus are recorded. The comment options are dropped from a copy of the list unless a
     * custom save was requested, so the caller's list keeps them.
     */
    fun showOptionsDialog(options: List<MenuOption>, event: CeEvent?) {
        for (option in options) {
            when (option) {
                RemoveBlockOption -> {
                    option.isEnabled = isVisibleToUser()
                }

                RenameOption -> {
                    option.isEnabled = isVisibleToUser()
                }
            }
        }

        when (event) {
            is ShowBlockMenuEvent -> {
                if (NoteBlockType.fromType(event.blockType) == NoteBlockType.CODE_BLOCK) {
                    trackEditorBlock("codeblock_fourspot_click")
                }
            }

            is OpenAttachmentMenuEvent -> {
                when {
                    MimeTypeResolver.isAudio(event.mime) -> {
                        trackEditorBlock("audio_playing_click_more")
                    }

                    MimeTypeResolver.isVideo(event.mime) -> {
                        trackEditorBlock("video_click_more")
                    }
                }
            }
        }


        val tmpOptions: MutableList<MenuOption> = ArrayList(options)

        if (!customSaveRequested) {
            tmpOptions.remove(CommentAddItem)
            tmpOptions.remove(CommentViewAction)
        }

        val dialog: Dialog = ENAlertDialogBuilder(context).setAdapter(
                OptionListAdapter(
                    context,
                    tmpOptions
                ),
                OptionClickListener(
                    tmpOptions,
                    this@PelteLioFragment,
                    commandDispatcher,
                    event
                ) { action ->
                    trackEditorBlock(action)
                }
            ).setOnCancelListener { cancelled ->
                cancelled.cancel()
            }.create()

        dialog.show()
    }

    private class DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(
            dialog: DialogInterface,
            which: Int
        ) {
            dialog.dismiss()
        }

    }

    /**
     * Finishes the host activity when the fix-RTE alert is dismissed, whichever way it closes.
     */
    private class DismissListener(private val fragment: PelteLioFragment) :
            DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface) {
            fragment.apply {
                activity?.finish()
            }
        }
    }





    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // The share items stop here when interceptShareAction handles them, and otherwise fall
            // through to the base class.
            R.id.note_share_count,
            R.id.note_view_send,
            R.id.note_view_share,
            R.id.note_view_work_chat -> if (interceptShareAction()) {
                return true
            }
            // Opening the note directory hides the formatting bar, marks the table mask as shown
            // and takes focus away from the web view.
            R.id.note_dir -> {
                formattingBar?.visibility = View.GONE
                isTableMaskShown = true

                commandDispatcher?.showNoteDir()
                richTextComposer?.clearWebViewFocus()

                trackNoteEvent("note_more", "more_click_table_of_contents")
                return true
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Activity-scoped, so the font panel and this fragment share the selected font and the fonts
     * waiting to download.
     */
    private lateinit var mCloudFontViewModel: CloudFontViewModel



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model and current tab are set before the bus registration below, which
        // onDestroy undoes.
        mCloudFontViewModel = ViewModelProviders.of(requireActivity()).get(CloudFontViewModel::class.java)
        //获取传递参数
        val intent = getHostActivity()?.intent
        if (intent != null) {
            currentTab = intent.getStringExtra("type") ?: ""
        }
        AppEventBus.getDefault().register(this)
    }

    /**
     * 更新菜单是否可用和Visable
     */
    override fun updateMenuItem(item: MenuItem, isPublicShare: Boolean) {
        item.isEnabled = linkedFlagHelper?.let {
            !(it.noShare || isPublicShare && it.noSharePublicly)
        } ?: true
        if (isPublicShare) {
            item.isVisible = getAccount().info().isNoteSharingEnabled()
        }
    }

    /**
     * 支付回调的EventBus
     */
    @Keep
    @RxBusSubscribe
    fun onPaymentComplete(bean: PaymentResult) {
        if (bean.success) {
            isCommentPanelVisible = true
            saveIntermediate(true, true, DraftListener(this))
        }
    }

    /**
     * The comment purchase code and the related-note code are handled here, and every other code,
     * including the paywall's layoutMode, goes to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == purchaseCommentRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                isCommentPanelVisible = true
                saveIntermediate(true, true, DraftListener(this))
            }
        } else if (requestCode == RELATED_NOTE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                onRelatedNotePicked(data)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    // 键盘显示隐藏，监听
    override fun onSoftKeyboardStateChanged(visible: Boolean): Boolean {
        super.onSoftKeyboardStateChanged(visible)
        formattingBar?.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
        return false
    }

    fun setCurrentFont(fontName: String) {
        currentFontName = fontName
        formattingBar?.applyFontFamily(fontName)
    }


    /**
     * Null when there is no composer, so every use of it here is null-safe or asserted.
     */
    val commandDispatcher: CeCommandDispatcher?
        get() {
            val ce = richTextComposerCe ?: return null
            return ce.commandDispatcher
        }

    /**
     * 监听orientation，调整底部视图的高度
     *
     * @param newConfig
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        formattingBar?.hideSoftKeyboard()
        super.onConfigurationChanged(newConfig)
        bottomView?.layoutParams?.height = (DisplayUtils.getScreenHeight() / 2).toInt()
        if (formatBarEnabled && commandDispatcher != null) {
            commandDispatcher?.hideNoteDir()
        }
    }

    /**
     * Deactivates the smart table at commandPosition and resets the position to none.
     */
    override fun resetSaveFlag() {
        super.resetSaveFlag()
        commandDispatcher?.deactivateSmartTable(commandPosition)
        commandPosition = -1
    }

    /**
     * Request code 0 for the comment purchase, checked in onActivityResult.
     */
    private val purchaseCommentRequestCode = 0


    /**
     * When isBannerShown is set, it is cleared, the bar hidden and the note reloaded, all before
     * the base onResume.
     */
    override fun onResume() {
        if (isBannerShown) {
            isBannerShown = false
            formattingBar?.visibility = View.GONE
            reloadNote()
        }

        super.onResume()
    }

    /**
     * Leaving the screen pushes any pending book update to the marker.
     */
    override fun onStop() {
        super.onStop()
        notifyMarkerBookInfoUpdate("onStop")
    }

    /**
     * 埋点
     */
    override fun trackNoteEvent(category: String, action: String) {
        Tracker.trackEvent("peltelio", category, action, createActionMap())
    }

    /**
     * 评论line检查新消息埋点
     */
    fun trackCommentRefresh(action: String?) {
        Tracker.trackEvent("peltelio_commentatt", "check_comment", action, createActionMap())
    }

    /**
     * 评论add埋点
     */
    fun trackCommentAdd(action: String?) {
        Tracker.trackEvent("peltelio_commentatt", "click_add_comment", action, createActionMap())
    }


    /**
     * 同步广播中加入资源上传完成的action
     */
    override fun addSyncIntentActions(syncIntent: IntentFilter) {
        super.addSyncIntentActions(syncIntent)
        syncIntent.addAction("com.obnevio.action.ACTION_RESOURCE_UPLOADED")
    }

    /**
     * 秀出插入[MindMapBlockAttachment]
     *
     * @param block [MindMapBlockAttachment]
     */
    @RxBusSubscribe
    @Keep
    @WorkerThread
    open fun receiveMindMapBlockClickEvent(block: MindMapBlockAttachment) {
        // The pending attachment's size is subtracted before the mind map is added.
        pendingAttachment?.let {
            minusNoteAttachmentSize(it.mMime, it.mLength)
            pendingAttachment = null
        }

        // Runs on a worker thread, so the file check and length read stay off the main thread; the
        // insert and the sheet hide are posted to the UI handler. If the file is missing nothing is
        // inserted, but the bottom sheet is still hidden.
        val file = File(block.url)
        if (file.exists()) {
            val size: Long = file.length()
            val path = Uri.fromFile(file)
            mHandler.post { onMindMapAttachmentReady(path, block, size) }
        }
        mHandler.post { hideBottomSheet() }
    }

    /**
     * 打开网页链接，并请求链接的Meta信息更新书签
     * @param url 链接地址
     */
    fun openWebUrl(url: String) {
        context?.let {
            PelteLioWebActivity.start(it, url)
            BookmarkFetcher(it).fetchPage(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    commandDispatcher?.updateBookmark(
                        url,
                        it.icon,
                        it.description,
                        it.title,
                        it.image,
                        it.id
                    )
                }, { e ->
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, e, "fetch page meta error")
                    }
                })
        }
    }


    /**
     * Removes the VIP listener added in createContentView and drops the cached views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        MembershipManager.getInstance().removeMaterialListener(materialVipListener)
        clearViewCache()
    }

    /**
     * The detector is detached and cleared, the shared font name is reset, and the bus
     * registration from onCreate is removed before the base onDestroy.
     */
    override fun onDestroy() {
        helper?.detach()
        helper = null
        //退出的时候重置字体
        currentFontName = null
        AppEventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * The AI button is enabled only when visible and the title does not have focus. Without a
     * title view only visibility counts.
     */
    fun setFormattingBarVisible(setVisible: Boolean) {
        noteDetailTitleView?.let {
            formattingBar?.setAiAssistantEnabled(setVisible && !it.isTitleFocused())
        } ?: formattingBar?.setAiAssistantEnabled(setVisible)
    }


    /**
     * Restores a note version. The content and each resource's attributes are collected, with
     * download state and upload state. Resources missing from the draft table are inserted first
     * and marked metaexist false. Any failure while collecting is logged and ends the restore. The
     * content is then set through the composer, and the snapshot recovery result is handled on the
     * main thread.
     */
    @RxBusSubscribe
    @Keep
    open fun recoveryHistory(recoveryEvent: RecoveryEvent) {
        var attributeMap: JSONObject
        var noteVersion: NoteVersion?
        try {
            val mergeMap = AttributeMap.create()
            val currentResMap = JSONObject()
            mergeMap.put("content", recoveryEvent.content)
            recoveryEvent.resources?.forEach {
                val hash = EdamEncoder.bytesToHex(it.mResourceHash)
                val attachmentCe = it as AttachmentCe
                attachmentCe.mDownloadState = RichTextComposerCe.getDraftLoadState(getNoteGuid(), isLinkedNote(), hash)
                val attributeMap = attachmentCe.toAttributeMap(hash, isLinkedNote(), true, true, this is AIMediaNoteFragment)
                val draftResource = findDraftResource(hash)
                if (draftResource == null) {
                    insertResourceRecord(it, getNoteGuid())
                    attributeMap.put("metaexist", false)
                    attributeMap.put("uploadstate", "uploaded")
                    currentResMap.put(hash, attributeMap.build())
                } else {
                    attributeMap.put("metaexist", true)
                    attributeMap.put("uploadstate", "uploaded")
                    currentResMap.put(hash, attributeMap.build())
                }
            }
            mergeMap.put("resources", currentResMap)
            recoveryEvent.content
            recoveryEvent.resources
            attributeMap = mergeMap.build()
            noteVersion = recoveryEvent.noteVersion
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "###### recoveryHistory e = $e")
            }
            return
        }
        // The setContent chain runs on IO with its errors handled by RecoveryErrorConsumer. An
        // exception while setting up the chain is dropped.
        try {
            (richTextComposer as RichTextComposerCe).setContent(attributeMap) {
                CeNoteFragment.recoveryNoteWithSnapshot(this, noteVersion!!, it)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(RecoveryErrorConsumer.INSTANCE)
                .subscribe(SnapshotRecoveryAction(this))
        } catch (e: Exception) {
        }
    }

    /**
     * 设置选中的云字体
     */
    fun setCloudFontMaterial(material: MaterialVip<CloudFont>) {
        mCloudFontViewModel.selectedFontLiveDataValue().value = material
    }


    /**
     * 字体库埋点
     */
    fun trackFontLibrary(action: String?) {
        Tracker.trackEvent("peltelio_font", "font_library", action, createActionMap())
    }


    /**
     * After the base setup, the convert banner is hidden. A pending smart-table change rebuilds
     * the options menu once.
     */
    override fun setupToolbar() {
        super.setupToolbar()
        // 隐藏评论面板
        commentPanelContainer?.visibility = View.GONE
        // The smart-table items (statistics, more) act on commandPosition: the menu is built anew.
        if (refreshPending) {
            refreshPending = false
            mActivity.invalidateOptionsMenu()
        }
    }

    /**
     * A locked action bar ignores show and hide requests.
     */
    override fun updateActionBar(show: Boolean, animate: Boolean) {
        if (!isActionBarLocked()) {
            super.updateActionBar(show, animate)
        }
    }

    /**
     * Most items are recorded and then handled by the base class. The statistics and more items
     * act on commandPosition and are consumed here. The version-list item goes to the base class
     * without being recorded.
     */
    override fun handleMenuItem(item: MenuItem?): Boolean {
        if (item == null) return super.handleMenuItem(item)
        when (item.itemId) {
            R.id.duplicate -> {
                trackNoteEvent("note_more", "more_click_copy")
            }
            R.id.create_android_shortcut -> {
                trackNoteEvent("note_more", "more_click_desk")
            }
            R.id.create_shortcut -> {
                trackNoteEvent("note_more", "more_click_shortcuts")
            }
            R.id.delete -> {
                trackNoteEvent("note_more", "more_click_trash")
            }
            R.id.undo_btn -> {
                trackNoteEvent("note_editor_action", "undo")
            }
            R.id.redo_btn -> {
                trackNoteEvent("note_editor_action", "redo")
            }
            R.id.note_view_work_chat -> {
                trackNoteEvent("note_editor_action", "share_note")
            }
            R.id.note_view_share -> {
                trackNoteEvent("note_editor_action", "share_note_publicly")
            }
            R.id.note_view_send -> {
                trackNoteEvent("note_editor_action", if (published) "stop_publishing" else "publish")
            }
            R.id.simplify_formatting -> {
                trackNoteEvent("note_more", "more_click_simplify_format")
            }
            R.id.copy_note_link -> {
                trackNoteEvent("note_more", "more_click_copylink")
            }
            R.id.search_in_note -> {
                trackNoteEvent("note_more", "more_click_search_note")
            }
            R.id.create_template -> {
                trackNoteEvent("note_more", "more_click_save_custom_templates")
            }
            R.id.convert_note_to_pdf -> {
                trackNoteEvent("note_more", "more_click_conver_pdf")
            }
            R.id.create_summary -> {
                trackNoteEvent("note_more", "more_click_abstract")
            }
            R.id.statistics_btn -> {
                commandDispatcher?.toggleSmartTableStatistics(commandPosition)
                return true
            }
            R.id.more_btn -> {
                commandDispatcher?.smartTableMoreAction(commandPosition)
                return true
            }
            R.id.goto_note_version_list -> {
            }
            else -> return super.handleMenuItem(item)
        }
        return super.handleMenuItem(item)
    }

    /**
     * Returns the view stored by setMenuView.
     */
    fun getRootView(): View? {
        return commentPlaceholder
    }

    fun trackEvent(category: String?, action: String?, descrption: String?) {
        Tracker.trackEvent(category, action, descrption, createActionMap())
    }

    fun getViewStub(): ViewStub? {
        return commentStub
    }

    /**
     * 编辑器模块埋点
     */
    fun trackEditorBlock(action: String?) {
        Tracker.trackEvent("peltelio", "note_editor_block", action, createActionMap())
    }




    /**
     * 打开划词编辑器
     */
    fun openExcerptEditor() {
        richTextComposer?.cyrilinData?.let { dataCache ->
            activityResultLauncher.launch(
                EMExcerptEditActivity.newIntent(
                    mActivity,
                    dataCache
                )
            )
        }
        // 埋点
        CyriLinTrackHelper.track(BooksBlockTracker)
    }

    /**
     * Keeps the first attachment of the hash group, or null for an empty group. It casts composer,
     * so one must exist.
     */
    fun loadSelectedAttachment(hash: String?) {
        val attachments = (composer as RichTextComposerCe).attachments.getGroup(hash).orEmpty()
        pendingAttachment = if (attachments.isNotEmpty()) {
            attachments[0]
        } else {
            null
        }
    }

    /**
     * Entering edit mode refreshes the editable state, header and edit button. For marker notes
     * the recycle-bin flag is sent to the editor and the title made editable.
     */
    override fun onEditModeChanged(enterEditMode: Boolean) {
        if (enterEditMode) {
            updateEditableState(false)
            initNoteHeaderView()
            updateEditSkittleAppearance()
        }

        if (enterEditMode && editingLocked) {
            richTextComposer?.cyrilinData?.let {
                it.inRecycleBin = isDeletedNote()
                commandDispatcher?.updateBookInfo(it)
            }
            headerView?.getTitleView()?.setTitleEnabled(true)
        }
    }

    /**
     * 显示页码弹窗
     */
    fun showPageNumberDialog(event: CyriLinSetPageEvent) {
        requireActivity().runOnUiThread {
            KeyboardUtils.hideKeyboard(mActivity)
            EditPageDialog(
                mActivity,
                event.pageNum,
                SetPageAction(this@PelteLioFragment, event)
            ).show()
        }
        CyriLinTrackHelper.track(PageButtonTracker)
    }

    /**
     * 设置笔记是否保存草稿的标记位
     */
    fun setDraftFlag(bool: Boolean) {
        attachmentManager.let {
            if (it is ComposerDraftSource) {
                it.composerDraft?.setSaveEnabled(bool)
            }
        }
    }

    /**
     * Saves the editor's heading state for this note, filling in the note guid when it is empty.
     * When the intent carries EXTRA_KEY, that heading is searched and highlighted.
     */
    override fun onHeadingStateChanged(eventData: JSONObject) {
        super.onHeadingStateChanged(eventData)
        lifecycleScope.launch {
            val state = (composer as RichTextComposerCe?)?.commandDispatcher?.getHeadingState()
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "onHeadingStateChanged state = $state isUserEditing ${isSynced()}")
            }
            if (TextUtils.isEmpty(state?.noteGuid)) {
                state?.noteGuid = getNoteGuid()
            }
            HeadingStateStore.saveHeadingState(mActivity, state)
            val key = activity?.intent?.getStringExtra("EXTRA_KEY")
            if (key != null) {
                richTextComposer?.findHighlight(key) { SearchHeadingConsumer(key).accept(it) }
            }
        }
    }

    /**
     * CE入口的分享
     */
    fun handleCyriLinShare(event: CyriLinShareEvent) {
        if (editingLocked) CyriLinTrackHelper.track(ShareButtonTracker)
        // 埋点
        else if (isEditorLocked()) Tracker.trackEvent("yx_papermini", "share_button", "", null)

        if (DisplayUtils.isNetworkUnreachable(mActivity)) {
            ToastUtils.show(R.string.no_network)
            return
        }
        val accountProxy = AccountUtils.accountManager().getAccount().getInfo()
        if (TextUtils.isEmpty(accountProxy.getPhoneNumber())) {
            LoginHelper.startPhoneNumberManagement(activity, "")
            return
        }
        if (editingLocked) {
            // With no cyrilinData the share stops before any progress dialog is shown.
            val cache = (composer as RichTextComposerCe?)?.cyrilinData ?: return
            lifecycleScope.launch(Dispatchers.Main) {
                showProgressDialog(R.string.everamrker_extract_share_wait)
                try {
                    val response = withContext(Dispatchers.IO) {
                        CyriLinShareCoroutine(event, cache)
                    }
                    onShareExtractResult(response, event)
                } catch (e: SocketTimeoutException) {
                    hideProgressDialog()
                    ToastUtils.show(R.string.everamrker_extract_share_timeout)
                }
            }
        } else {
            handleEverPaperBlockShare(event)
        }
    }

    /**
     * 设置云字体数据源
     */
    fun setCloudFontMaterials(materials: LinkedList<MaterialVip<CloudFont>>) {
        mCloudFontViewModel.setExternalWaitDownloadFonts(materials)
    }

    /**
     * 退出编辑模式，隐藏formattingBar
     */
    override fun exitEditMode() {
        super.exitEditMode()
        formattingBar?.visibility = View.GONE
    }

    /**
     * 当前为字体tab时，隐藏formattingBar
     */
    override fun onRichTextLoaded() {
        super.onRichTextLoaded()
        if ("fonts" == currentTab) {
            hideFormattingBar()
        }
    }

    /**
     * Hides the smart-table menu in the editor.
     */
    fun stopCommandDispatch() {
        commandDispatcher?.hideSmartTableMenu()
    }

    // 暂时忽略活动线程，1秒后恢复
    @MainThread
    suspend fun ignoreActiveThreadForaWhile() {
        ignoringActiveThread = true
        delay(1000)
        ignoringActiveThread = false
    }

    fun attachFile() {
        handleAttachmentType(NoteAttachmentDialog.AttachmentType.ATTACH_FILE)
    }

    /**
     * The super-note layout. isNewLayout compares against it.
     */
    override fun getLayoutId() = R.layout.layout_super_note

    /**
     * Brings the formatting bar in step with the note when the editor's format bar changes: the
     * font style panel folds, and the comment buttons show only for outline notes.
     */
    private val formatBarController = object {
        fun refresh() {
            val bar = formattingBar ?: return
            bar.hideFontStyleView()
            if (isOutlineNote()) {
                bar.showCommentButtons()
            } else {
                bar.hideCommentButtons()
            }
        }
    }

    /** The fragment shows a layout of its own (the AI media note's) instead of the super note's. */
    fun isNewLayout(): Boolean = getLayoutId() != R.layout.layout_super_note

    /** Drops the views kept from the destroyed view, so a recreated view never gets the old ones. */
    private fun clearViewCache() {
        coordinatorLayout = null
        aiContainer = null
        bottomSheet = null
        aiAssistantRecyclerView = null
        aiFreeIcon = null
        aiTranslatePanelStub = null
        aiTranslatePanelView = null
        smartTableMask = null
        commentPanelContainer = null
        commentLayout = null
        commentBar = null
        commentResolved = null
        commentBottomBarReopen = null
        commentBottomBarEdit = null
        commentCountText = null
        commentStub = null
        commentPlaceholder = null
        convertBannerContainer = null
        contentContainer = null
    }

    /**
     * Fixed answers to the base fragment's capability queries. isReadOnlyMode also sets tintIcon's
     * default choice.
     */
    override fun canEditNote() = false

    override fun isNotMindMap() = false

    override fun supportsFindInNote() = false

    override fun isReadOnlyMode() = true

}
