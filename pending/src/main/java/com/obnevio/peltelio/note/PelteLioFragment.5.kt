package com.obnevio.peltelio.note

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import editor.toolbar.InsertBookmarkListener
import editor.toolbar.InsertSmartTableListener
import com.evernote.android.multishotcamera.magic.MultiTargetClickListener
import com.evernote.client.tracker.Tracker
import com.evernote.engine.gnome.PairedClickListener
import com.evernote.note.composer.richtext.RichTextComposer
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.payment.PaymentClickListener
import com.evernote.task.ui.activity.TaskClickListener
import com.evernote.task.ui.fragment.TakePhotoClickListener
import com.evernote.ui.ComboClickListener
import com.evernote.ui.NoteAttachmentDialog.AttachmentType
import com.evernote.ui.note.CeNoteFragment
import com.evernote.ui.workspace.detail.WorkspaceClickListener
import com.evernote.util.KeyboardVisibilityDetector
import com.evernote.util.ToastUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obnevio.R
import com.obnevio.ai.AiFeatureGate
import com.obnevio.ai.commercial.AiPaywallRemindManager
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
import com.obnevio.peltelio.ai.view.AiAssistantRecyclerView
import com.obnevio.peltelio.comment.view.CommentInputView
import com.obnevio.peltelio.comment.view.adapter.CommentAdapter
import com.obnevio.peltelio.comment.viewmodel.CommentViewModel
import com.obnevio.peltelio.note.widget.CoordinatorLayoutEx
import com.obnevio.peltelio.views.FormattingBarView
import com.obnevio.peltelio.views.SmartTableMaskView
import com.obnevio.task.calendar.day.processor.trackAiEntryClick
import app.config2.ConfigManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tier.ClickHandler
import tier.LotteryClickHandler
import material.MaterialType
import photo.PhotoClickHandler

class PelteLioFragment : CeNoteFragment() {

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
    private var formattingBar: FormattingBarView? = null
    private var smartTableMask: SmartTableMaskView? = null
    private var helper: KeyboardVisibilityDetector? = null
    private var commentPanelContainer: ViewGroup? = null
    private var commentLayout: View? = null
    private var commentInput: CommentInputView? = null
    private var commentBar: View? = null
    private var commentResolved: View? = null
    private var commentBottomBarReopen: View? = null
    private var commentBottomBarEdit: View? = null
    private var commentBottomMask: View? = null
    private var commentCountText: TextView? = null
    private var commentStub: ViewStub? = null
    private lateinit var mCommentAdapter: CommentAdapter

    override fun createRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ViewGroup {
        val onCreateView = super.createRootView(inflater, container, savedInstanceState)
        val stub = onCreateView.findViewById<ViewStub>(R.id.high_modules_stub1)
        val stub2 = onCreateView.findViewById<ViewStub>(R.id.high_modules_stub2)
        val title = onCreateView.findViewById<TextView>(R.id.scene_block_title)
        // The layout resource must be set before inflate(). A ViewStub can be inflated only once
        // because it removes itself from its parent, so this method must not run twice on the same
        // root.
        stub.setLayoutResource(R.layout.view_module_super_planb)
        stub2.setLayoutResource(R.layout.view_module_media_planb)
        title.setText(R.string.scene_blocks)
        stub.inflate()
        stub2.inflate()
        mNoteDetailTitleView?.setTitleHint(noteTitlePlaceHolderText)
        commentPanelContainer = this.mRootView.findViewById(R.id.cl_convert_rte)
        if (this.mRootView != null) {
            val tvConvertRte = this.mRootView.findViewById<TextView>(R.id.tv_convert_rte)
            val llNoTips = this.mRootView.findViewById<LinearLayout>(R.id.ll_no_tips)
            val ivHide = this.mRootView.findViewById<ImageView>(R.id.iv_hide)
            val llLearnMore = this.mRootView.findViewById<LinearLayout>(R.id.ll_learn_more)
            val ivRteConvertClose = this.mRootView.findViewById<ImageView>(R.id.iv_rte_convert_close)
            // Each tap toggles the check icon between visible and gone.
            llNoTips.setOnClickListener {
                ivHide.visibility = if (ivHide.visibility != View.VISIBLE) View.VISIBLE else View.GONE
            }
            llLearnMore.setOnClickListener {
                openRteConvertLearnMore()
            }
            ivRteConvertClose.setOnClickListener {
                closeRteConvertTips(ivHide)
            }
            tvConvertRte.setOnClickListener {
                convertToRte()
            }
        }
        // A title passed in the intent replaces the one loaded for the note.
        val extra = requireActivity().intent.getStringExtra("EXTRA_TITLE_FROM_REAL_TIME")
        if (extra != null) {
            mNoteDetailTitleView.setNoteTitle(extra)
        }
        if (isNewLayout()) {
            mNoteDetailTitleView?.setTitleTextColor(R.color.note_header_title_new_layout)
        } else {
            mNoteDetailTitleView?.setTitleTextColor(R.color.note_header_title)
        }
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
        // The note-link, video and math buttons are wired only when the bottom sheet exists.
        if (rlModulesNote != null) {
            rlModulesNote.findViewById<ImageView>(R.id.note).setOnClickListener {
                insertNoteLink()
            }
            rlModulesNote.findViewById<ImageView>(R.id.video).setOnClickListener {
                insertVideo()
            }
            rlModulesNote.findViewById<ImageView>(R.id.math_latex).setOnClickListener {
                insertMathLatex()
            }
        }
        aiContainer = onCreateView.findViewById(R.id.comment_bottom_bar)

        // The comment sheet starts hidden. isHideable is set before the state, because a sheet
        // that is not hideable will not accept STATE_HIDDEN.
        backEditSheetBehavior = BottomSheetBehavior.from(onCreateView.findViewById<LinearLayout>(R.id.comment_bottom_sheet))
        backEditSheetBehavior?.apply {
            isHideable = true
            state = BottomSheetBehavior.STATE_HIDDEN
            setBottomSheetCallback(CommentBottomSheetCallback(this@PelteLioFragment))
        }

        // The adapter is created before it is attached to the list. mCommentAdapter is lateinit,
        // so this assignment must come before any use.
        mCommentAdapter = CommentAdapter(
            null, null, false, CommentMoreMenuObserver(this)
        )
        val recyclerView = onCreateView.findViewById<RecyclerView>(R.id.listview)
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.adapter = mCommentAdapter
        commentCountText = onCreateView.findViewById(R.id.comment_group_tv)
        // -1 steps to the previous comment thread and 1 steps to the next.
        onCreateView.findViewById<ImageView>(R.id.comment_pre_btn).setOnClickListener {
            goTheCommentThread(-1)
        }
        onCreateView.findViewById<ImageView>(R.id.comment_next_btn).setOnClickListener {
            goTheCommentThread(1)
        }
        commentBottomMask = onCreateView.findViewById<View>(R.id.comment_bottom_mask)?.apply {
            setOnTouchListener { _, event ->
                val intValue = event.action
                // Action 0 is ACTION_DOWN and 1 is ACTION_UP. The listener always returns true, so
                // the mask consumes every touch and nothing reaches the views beneath it. The bar
                // is dismissed only while the AI container is not visible.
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
                openEditSheet()
            }
        }
        commentBottomBarReopen = onCreateView.findViewById<View>(R.id.comment_bottom_bar_reopen).apply {
            setOnClickListener {
                reopenThread()
            }
        }
        commentBar = onCreateView.findViewById<View>(R.id.comment_resolve).apply {
            setOnClickListener {
                resolveThread()
            }
        }
        commentResolved = onCreateView.findViewById(R.id.comment_resolved)
        commentInput = onCreateView.findViewById<CommentInputView>(R.id.comment_input_view).apply {
            setExitEditCallBack(ClearCommentsAction(this@PelteLioFragment))
            setAddAttentionCallBack(MentionListAction(this@PelteLioFragment))
            setSendCommentCallBack(LoadCommentMembersAction(this@PelteLioFragment))
            setTextChangeListener(EditableChangeHandler(this@PelteLioFragment))
            setDeleteMentionCallBack(AttentionMemberHandler(this@PelteLioFragment))
        }

        // Without a loaded note, the host activity is finished and no comment observers are
        // registered. The rest of this method still runs and still returns the root view.
        if (getLoadedNote() == null) {
            ToastUtils.show(R.string.txt_tip_load_error)
            getHostActivity()?.finish()
        } else {
            val model: CommentViewModel = commentViewModel
            // Each flow is collected in its own coroutine. This way a collection that keeps
            // suspending does not hold back the other two.
            lifecycleScope.launchWhenCreated {
                collectCommentThreads(model)
            }
            lifecycleScope.launchWhenCreated {
                collectCommentUpdates(model)
            }
            lifecycleScope.launchWhenCreated {
                collectCommentMembers(model)
            }
            // A non-null thread loads its id into the input and passes false to
            // setCommentInputEnable. The member list is only replaced when it is non-empty, so an
            // empty or null result keeps the previous list. A null thread passes true and closes
            // the comment bottom bar.
            model.currentThread.observe(this@PelteLioFragment) { uiThread ->
                if (uiThread != null) {
                    setCommentInputEnable(false)
                    commentInput!!.setData(uiThread.id, commentViewModel.getUserOverridesById(true))
                    val members = commentViewModel.allMembers
                    if (!members.isNullOrEmpty()) {
                        commentInput!!.setMemberList(members)
                    }
                } else {
                    setCommentInputEnable(true)
                    dismissCommentBottomBar()
                }
            }
            // first is a zero-based index and second is the total. For example, (2, 5) shows
            // "3/5", and any negative index hides the counter.
            model.threadPosition.observe(this@PelteLioFragment) { pair ->
                if (pair.first >= 0) {
                    commentCountText?.visibility = View.VISIBLE
                    commentCountText?.text = "${pair.first + 1}/${pair.second}"
                } else {
                    commentCountText?.visibility = View.GONE
                }
            }
            model.hasCurrentThread.observe(this@PelteLioFragment, InThreadStatusObserver(this@PelteLioFragment, model))
            // A null selection means nothing is selected to comment on, so the bar is closed.
            model.selectionInfo.observe(this@PelteLioFragment) {
                if (it == null) {
                    dismissCommentBottomBar()
                }
            }
            // Starting a new thread, through its text or its members, disables the input via the
            // same flag and closes the bottom bar.
            model.newThreadText.observe(this@PelteLioFragment) {
                setCommentInputEnable(false)
                dismissCommentBottomBar()
            }
            model.newThreadMembers.observe(this@PelteLioFragment) {
                setCommentInputEnable(false)
                dismissCommentBottomBar()
            }
        }
        // Comment threads and members are preloaded off the main thread. This happens only for
        // collaboration notes outside preview mode.
        if (isCollaborationNote() && !isPreviewMode()) {
            lifecycleScope.launch(Dispatchers.Default) {
                preloadCommentThreads()
            }
            lifecycleScope.launch(Dispatchers.Default) {
                preloadCommentMembers()
            }
        }
        // A read-only collaboration note gets a non-editable title.
        if (isCollaborationNote() && isReadOnly()) {
            val toolBarLayout = mNoteHeaderView?.getTitleView()
            toolBarLayout?.setTitleEnabled(false)
        }
        lifecycleScope.launch {
            observeNoteState()
        }
        // The !! throws if the layout has no R.id.bottom_sheet, even though the click wiring above
        // tolerates its absence.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet!!)
        bottomSheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        onBottomSheetExpanded()
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        onBottomSheetCollapsed()
                    }
                    // When the sheet is hidden while the menu flag is set, only the flag is
                    // cleared. The AI panel is restored only when the sheet closes without the
                    // menu.
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        if (getMenuShown()) {
                            setMenuShown(false)
                        } else {
                            restoreAiPanel()
                        }
                    }
                    // Half-expanded is handled the same way as collapsed.
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                        onBottomSheetCollapsed()
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })
        // The insert-module sheet also starts hidden. Hideable is enabled first, for the same
        // reason as the comment sheet above.
        bottomSheetBehavior?.setHideable(true)
        bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_HIDDEN)

        /** 高频模块  */
        formattingBar = onCreateView.findViewById(R.id.bar)
        // The bar only receives a command listener when a dispatcher exists. Otherwise its
        // ceCommandDispatcher stays as it was.
        if (getCommandDispatcher() != null) {
            formattingBar?.ceCommandDispatcher = FormattingBarListener(this)
        }
        formattingBar?.apply {
            modulesBlock = {
                lifecycleScope.launch {
                    showModulesPanel()
                }
            }
            commentNewBlock = {
                trackAddComment("keyboarad_selection")
                requestCommentHistoryData()
            }
            commentHistoryBlock = {
                lifecycleScope.launch {
                    showCommentHistory()
                }
            }
            setTrackDataCallback({ trackAction(it) },
                { Tracker.trackEvent("peltelio", "note_editor_action", it, this@PelteLioFragment.createActionMap()) },
                { trackFontLibrary(it) },
                { Tracker.trackEvent("peltelio", "note_editor_action", "insert_block_callout", this@PelteLioFragment.createActionMap()) })
            // The formatting bar starts hidden regardless of the callbacks set on it.
            visibility = View.GONE
            showKeyBoardBlock = {
                restoreAiPanel()
            }
            isAiAssistantVisible = AiFeatureGate.shouldShowEntryAiAssistant()
            // This is evaluated once, at creation. The AI entry is disabled if the title has focus
            // at that moment.
            isAiAssistantEnable = !mNoteDetailTitleView.isTitleFocused
            aiAssistantBlock = {
                trackAiEntryClick("top_bar")
                getHostActivity()?.let { activity ->
                    if (!AiFeatureGate.shouldShowBindMobile()) {
                        AiPaywallRemindManager.prepareLaunchAI(this@PelteLioFragment.requireActivity(), 2, null)
                    } else {
                        AiPaywallRemindManager.launchAiAssistant(activity, 0, { showAiAssistant() }, 2)
                    }
                }
            }
        }
        val dispatcher: CeCommandDispatcher? = getCommandDispatcher()
        // The bottom sheet is hidden first in every case. A null source does nothing more. Only
        // the listed types set the block-inserting flag before the attachment dialog is forwarded.
        // Other types are forwarded without it.
        val attachmentCallback: (AttachmentType?) -> Unit = { source ->
            hideBottomSheet()
            if (source != null) {
                // 从Bottom Sheet添加附件时标记为正在插入
                if (source == AttachmentType.ATTACH_PHOTO || source == AttachmentType.ATTACH_FILE
                    || source == AttachmentType.ATTACH_AUDIO_FILE || source == AttachmentType.OCR
                    || source == AttachmentType.CREATE_HANDWRITING
                    || source == AttachmentType.MATERIAL
                ) {
                    setBlockInserting(true)
                }
                forwardAttachmentDialog(source)
            }
        }
        // Both flags are updated from the dispatch type before the action is tracked.
        val trackCallback: (String) -> Unit = { dispatchType ->
            updateBlockInsertFlag(dispatchType)
            updateSketchFlag(dispatchType)
            trackAction(dispatchType)
        }
        // Without a command dispatcher, none of these insert buttons gets a click listener.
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
        // take_photo may be absent from the layout, so a missing view is skipped here.
        onCreateView.findViewById<ImageView>(R.id.take_photo)?.setOnClickListener(TakePhotoClickListener(this, 9))
        onCreateView.findViewById<ImageView>(R.id.outline_icon).setOnClickListener(TaskClickListener(this, 13))
        val composer: RichTextComposer? = this.mRichTextComposer
        // This cast requires the composer to be a RichTextComposerCe; any other type throws
        // ClassCastException. formattingBar must also be present here, or the !! throws.
        if (composer != null) {
            (composer as RichTextComposerCe).inlineStyleState.addListener(formattingBar!!)
        }
        MaterialSyncService.syncAllMaterials(MaterialType.CLOUD_FONT)
        MembershipManager.getInstance().addListener(MembershipType.MATERIAL_VIP, materialVipListener)
        getCommandDispatcher()?.apply {
            // The editor's AI client is enabled only after the disclaimer has been agreed.
            setAiClientEnabled(AiFeatureGate.isDisclaimerAgreed())
        }
        coordinatorLayout = onCreateView.findViewById(R.id.super_note_container)
        // Any touch intercepted by the container hides the note directory, if a dispatcher exists.
        coordinatorLayout?.touchInterceptorCallback = {
            getCommandDispatcher()?.hideNoteDir()
        }
        return onCreateView
    }
}
