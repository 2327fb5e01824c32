package com.obnevio.peltelio.note

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.Keep
import androidx.annotation.MainThread
import com.evernote.android.ce.event.ApplyRteDoneEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.formatbar.FormatBarState
import com.evernote.ui.NoteAttachmentDialog
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.note.CeNoteFragment
import com.evernote.ui.note.nativehistory.ClickHandler
import com.evernote.util.FileUtils2
import com.evernote.util.ToastUtils
import com.evernote.util.getENAlertDialogBuilder
import com.obnevio.R
import com.obnevio.ai.commercial.AiPaywallRemindManager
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
import com.obnevio.peltelio.views.FormattingBarView
import com.obnevio.peltelio.views.SmartTableFormatDialog
import com.obnevio.peltelio.views.SmartTableMaskView
import app.config2.ConfigManager
import logging3.Timber as Logs
import app.notes.NoteBlockType
import org.json.JSONException

/**
 * SuperNote端编辑界面
 */
class PelteLioFragment : CeNoteFragment() {

    private var editorReady = false

    private var inlineEditing: Boolean = false

    // formatting
    private var formattingBar: FormattingBarView? = null
    private var smartTableMask: SmartTableMaskView? = null

    private var hideFormattingBarOnce = false
    private var commentPanelContainer: ViewGroup? = null
    private var downloading = false

    private var ignoringActiveThread = false
    private var formattingBarDisabled = false

    private var commandPosition: Int = 0
    private val classLogger = Logs.tagged("PelteLioFragment")

    override fun prepareEditor() {
        // The flag is cleared before reloading, so the editor reloads once per inline edit.
        // runCatching swallows any failure in the reload or the attachment load.
        if (inlineEditing) {
            inlineEditing = false
            runCatching {
                (composer as RichTextComposerCe?)?.reloadEditor()
                loadAttachments(getAttachments(attachments?.resources), true)
            }
        }
    }

    fun startAudioRecording() {
        handleAttachmentType(NoteAttachmentDialog.AttachmentType.RECORD_AUDIO)
    }

    fun hideFormattingBar() {
        formattingBar?.clearFontStyle()
    }

    fun setStatus(
        position: Int,
        force: Boolean
    ) {
        // refreshPending is set before setupToolbar, so the toolbar rebuild picks up the new
        // command position.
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
            // The more button and statistics button share the same visibility rule.
            R.id.more_btn -> menuItem.isVisible = shouldShowMenu()
            R.id.simplify_formatting, R.id.note_view_send -> menuItem.isVisible = false
            R.id.note_share_count -> {
                // 协作空间笔记状态为 0 时隐藏该按钮
                val active =
                    if (TextUtils.isEmpty(getVelviTraGuid())) null
                    else VelviTraNoteDao().getActiveStateOfNote(getVelviTraGuid()).getOrDefault(-1) as Int?
                if (active != null && active == 0) {
                    menuItem.isVisible = false
                } else {
                    val shareCount = noteShare.getShareCount()
                    // The && binds tighter than ||, so this hides the button when the note is not
                    // saved on exit, or when it has at most one share and is not shared.
                    if (!shouldSaveOnExit() || shareCount <= 1 && !noteShare.isShared()) {
                        menuItem.isVisible = false
                    } else {
                        menuItem.isVisible = true
                        val actionLayout = menuItem.actionView!!
                        val tvShareCount =
                            actionLayout.findViewById<TextView>(R.id.textView_note_share_count)
                        tvShareCount.text = "$shareCount"
                        // The badge number appears only when more than one user shares the note;
                        // otherwise the icon is shown without it.
                        tvShareCount.visibility =
                            if (shareCount > 1) View.VISIBLE else View.GONE
                        actionLayout.setOnClickListener(ClickHandler(this, menuItem, 3))
                    }
                }
                menuItem.isEnabled = !redoButton()
                menuItem.setIcon(
                    getIconDrawable(R.drawable.redesign_vd_profile_multiuser)
                )
            }
            R.id.note_view_share -> {
                menuItem.isEnabled = !redoButton()
                menuItem.isVisible = true
                menuItem.setIcon(
                    getIconDrawable(R.drawable.redesign_vd_note_share)
                )
            }
            R.id.note_view_work_chat -> {
                //笔记为共享笔记时，不显示工作聊天图标
                val sc = noteShare.getShareCount()
                // Work chat is hidden for notes that are shared or not owned, but only when the
                // note is saved on exit.
                if (shouldSaveOnExit() && (sc > 1 || noteShare.isShared() || !noteShare.isOwner)
                ) {
                    menuItem.isVisible = false
                }
                menuItem.isEnabled = !redoButton()
                super.prepareMenuItem(menu, menuItem)
                // The icon is chosen after the enabled flag is set, so a disabled item gets the
                // gray drawable.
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
    override fun onAttachmentsChanged(attachments: List<String>?) {
        // The changed list is tracked and then loaded as comment thread ids.
        trackCheckComment("longpress_selection")
        updateThreads(attachments)
    }

    override fun onFormatBarVisibilityChanged(
        oldState: FormatBarState?,
        newState: FormatBarState?
    ) {
        formatBarController.refresh()
    }

    fun onApplyRteDone(event: ApplyRteDoneEvent) {
        if (!customSaveRequested()) {
            return
        }
        // The alert appears only for a failed apply on a custom-save note, and only when the
        // remote config flag is on.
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
        // Building and showing the dialog is posted to the UI thread whatever thread delivers the
        // event. Dismissing it finishes the whole activity through DismissListener.
        requireActivity().runOnUiThread {
            getENAlertDialogBuilder(context)
                .setMessage(R.string.fix_rte_note_message)
                .setPositiveButton(R.string.fix_rte_note_confirm, DismissClickListener())
                .setOnDismissListener(DismissListener(this))
                .create()
                .show()
        }
    }

    @MainThread
    fun reloadComments() {
        commentViewModel.reload()
    }

    fun showMenuOptions(menuType: BlockMenuType, event: CeEvent?) =
            showOptionsDialog(menuType.options, event)

    @RxBusSubscribe
    @Keep
    fun awarenessChangeTest(userInfoEvent: UserInfoEvent) {
        noteShare.updateOnlineUsers(userInfoEvent.list, noteGuid)
    }

    @MainThread
    fun refreshThreads(threadIds: List<String>) {
        // While ignoringActiveThread is set, thread lists are not loaded.
        if (!ignoringActiveThread) {
            commentViewModel.loadThreads(threadIds)
        }
    }

    override fun handleCustomSave(): Boolean {
        // Pending editor commands are flushed first so the saved content includes them.
        commandDispatcher?.flushPendingCommands()
        saveNoteContent("handleCustomSave")
        return super.handleCustomSave()
    }

    override fun isEditorReady(): Boolean = editorReady

    override fun onEditorStateChanged() {
        // State changes are not passed on while the editor is busy.
        if (!isEditorBusy()) {
            super.onEditorStateChanged()
        }
    }

    override fun showReminderDialog() {
        Tracker.trackEvent("peltelio", "note_more", "more_click_reminders", getTrackingLabel())
        super.showReminderDialog()
    }

    override fun onToolbarActionClicked() {
        handleToolbarAction()
    }

    @MainThread
    fun updateThreads(threadIds: List<String>?) {
        // A null list leaves focus and the comment threads untouched. A non-null list always
        // clears the composer focus, even if loading is skipped.
        if (threadIds != null) {
            richTextComposerCe?.clearFocus()
            if (!ignoringActiveThread) {
                commentViewModel.loadThreads(threadIds)
            }
        }
    }

    fun downloadResource3(hash: String) {
        Logs.tagged("javaClass").apply {
            val resource = getDraftResource(hash)
            if (resource != null) {
                if (isLoggable(Log.DEBUG, null)) {
                    log(Log.DEBUG, null, null, "downloadResource():: get attachment from local is $hash")
                }
                (composer as RichTextComposerCe?)?.updateAttachment(createAttachment(resource), true)
            } else {
                if (isLoggable(Log.DEBUG, null)) {
                    log(Log.DEBUG, null, null, "downloadResource():: update local note in progress hash: $hash")
                }
                // The downloading flag stops a second server reload from starting while one is
                // still running. The callback re-checks only the hash that started it.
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
                        getDraftResource(hash)?.let {
                            if (isLoggable(Log.DEBUG, null)) {
                                log(Log.DEBUG, null, null, "downloadResource():: get attachment from new local is $hash")
                            }
                            (composer as RichTextComposerCe?)?.updateAttachment(createAttachment(it), true)
                        }
                    }
                }
            }
        }
    }

    fun showTableColumnTitleDialog(event: EditTableColumnTitleEvent) {
        context?.let { context ->
            formattingBar?.setConcernKeyboardListener(false)
            val listener = SmartTableFormatListener(this)
            val dialog: Dialog = SmartTableFormatDialog(context, listener, event)
            dialog.show()
            dialog.setOnDismissListener {
                formattingBar?.setConcernKeyboardListener(true)
            }
        }
    }

    @Throws(JSONException::class)
    fun fetchResourceStatus(hash: String) {
        if (classLogger.isLoggable(Log.DEBUG, null)) {
            classLogger.log(Log.DEBUG, null, null, "fetchResourceStatus()::hash: $hash")
        }
        var resource = getDraftResource(hash)
        if (resource == null) {
            if (classLogger.isLoggable(Log.DEBUG, null)) {
                classLogger.log(Log.DEBUG, null, null, "fetchResourceStatus():: draft resource is null.")
            }
            // If no draft resource is found by the first lookup, findDraftResource is tried before
            // giving up.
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
            // The raw download state is read first and then passed through adjustDownloadState,
            // which sets the final value.
            attachment.mDownloadState =
                RichTextComposerCe.getDownloadState(noteGuid, isLinked, attachment.getResourceHash())
            customSaveRequested()
            attachment.mDownloadState = attachment.adjustDownloadState(attachment.mDownloadState)
        }
        // With no local attachment, the editor is asked for the resource status instead. Both
        // branches throw if commandDispatcher is null.
        if (attachment == null) {
            if (classLogger.isLoggable(Log.DEBUG, null)) {
                classLogger.log(Log.DEBUG, null, null, "fetchResourceStatus():: attachment is null. ")
            }
            val dispatcher = commandDispatcher!!
            dispatcher.requestResourceStatus(hash)
        } else {
            if (classLogger.isLoggable(Log.DEBUG, null)) {
                classLogger.log(Log.DEBUG, null, null, "fetchResourceStatus():: attachment is not null: $attachment")
            }
            val dispatcher = commandDispatcher!!
            dispatcher.updateAttachments(
                listOf(attachment), isLinked, true, true,
                isAiMediaNote = this is AIMediaNoteFragment
            )
        }
    }

    fun setSmartTableMaskVisible(visible: Boolean) {
        smartTableMask?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    protected fun getContainerView(): ViewGroup? = commentPanelContainer

    override fun refreshViews(runnable: Runnable?, force: Boolean) {
        super.refreshViews(runnable, force)
        val composerCe = composer as RichTextComposerCe?
        val barHidden = composerCe != null && composerCe.shouldHideFormattingBar()
        // hideFormattingBarOnce hides the bar for a single refresh and is then reset. It is also
        // reset when the composer asks for the bar to be hidden.
        if (!hideFormattingBarOnce && !barHidden) {
            formattingBar?.visibility =
                if (!isVisibleToUser() || isPreviewMode() || formattingBarDisabled) View.GONE else View.VISIBLE
        } else {
            formattingBar?.visibility = View.GONE
            hideFormattingBarOnce = false
        }
    }

    fun showAiUpsell() {
        val activity = currentActivity()
        if (activity != null) {
            // The AI paywall is launched only from the prepare callback, and only when there is a
            // current activity.
            AiPaywallRemindManager.prepareLaunchAI(activity) {
                AiPaywallRemindManager.launchAIPaywall(requireActivity(), 2) { }
            }
        }
    }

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
            // Without a context, for example once the fragment is detached, nothing is inserted.
            context?.let { context ->
                (composer as RichTextComposerCe?)?.insertRichText(
                    postType,
                    noteGuid,
                    RichTextInsertCallback(replyId, this, context)
                )
            }
        }
    }

    fun openPaywall(
        code: String,
    ) {
        requireActivity().runOnUiThread {
            context?.run {
                // With no network the paywall is not opened; a toast is shown instead.
                if (DisplayUtils.isNetworkUnreachable(this)) {
                    ToastUtils.show(R.string.net_error)
                    return@run
                }
                val noteGuid = entryNoteGuid
                val intent = Intent(
                    this,
                    PelteLioPaywallActivity::class.java
                ).also {
                    it.putExtra("paywall_block", code)
                    // The note guid extra is added only when entryNoteGuid is non-null. layoutMode
                    // doubles as the request code.
                    noteGuid?.run {
                        it.putExtra("note_guid", this)
                    }
                }
                startActivityForResult(intent, layoutMode)
            }
        }
    }

    fun showOptionsDialog(options: List<MenuOption>, event: CeEvent?) {
        // Remove and rename are enabled only while the fragment is visible to the user. This sets
        // the flag on the option objects themselves.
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
                if (NoteBlockType.fromValue(event.blockType) == NoteBlockType.CODE_BLOCK) {
                    trackEditorBlock("codeblock_fourspot_click")
                }
            }

            is OpenAttachmentMenuEvent -> {
                when {
                    FileUtils2.isAudioMime(event.mime) -> {
                        trackEditorBlock("audio_playing_click_more")
                    }

                    FileUtils2.isVideoMime(event.mime) -> {
                        trackEditorBlock("video_click_more")
                    }
                }
            }
        }


        // A copy is taken so that removing the comment entries does not change the caller's list,
        // such as menuType.options.
        val tmpOptions: MutableList<MenuOption> = ArrayList(options)

        // Comment actions are offered only for custom-save notes.
        if (!customSaveRequested()) {
            tmpOptions.remove(CommentAddItem)
            tmpOptions.remove(CommentViewAction)
        }

        val dialog: Dialog = getENAlertDialogBuilder(context).setAdapter(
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

    /**
     * Closes the dialog. The DismissListener attached to the same dialog then finishes the
     * activity.
     */
    private class DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(
            dialog: DialogInterface,
            which: Int
        ) {
            dialog.dismiss()
        }

    }

    private class DismissListener(private val fragment: PelteLioFragment) :
            DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface) {
            fragment.apply {
                activity?.finish()
            }
        }
    }

}
