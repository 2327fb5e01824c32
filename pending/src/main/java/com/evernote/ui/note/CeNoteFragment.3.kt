package com.evernote.ui.note

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.config2.ConfigManager
import ext.isLandscape
import broadcast.ContentClass
import com.evernote.asynctask.NoteLinkAsyncTask
import com.evernote.asynctask.TaskCallback
import com.evernote.audio.AudioController
import com.evernote.client.LinkedNotebookInfo
import com.evernote.client.tracker.Tracker
import com.evernote.help.DelayedResult
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftSaver
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.publicinterface.ClipboardUtils
import com.evernote.publicinterface.EvernoteLinks
import com.evernote.publicinterface.ProviderContract
import com.evernote.sharing.qzone.QzonePresenter
import com.evernote.sharing.qzone.QzoneShare
import com.evernote.sharing.qzone.QzoneView
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.URIBrokerActivity
import com.evernote.ui.skittles.SkittleController
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.util.AccountUtils
import com.evernote.util.CrashReporter
import com.evernote.util.StringUtils2
import com.evernote.util.TabletUtils
import com.evernote.util.ToastUtils
import com.evernote.util.ViewUtil2
import com.obnevio.R
import com.obnevio.everheadset.floatwindow.FloatWindowRegistry
import com.obnevio.everheadset.floatwindow.FloatWindowType
import com.obnevio.everheadset.tts.TtsManager
import com.obnevio.everheadset.widget.TTSControllerView
import com.obnevio.main.activity.MainActivity
import com.obnevio.privatelock.PrivateLockManager
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.utils.DarkModeUtils
import dragdrop.DragDropHelper
import logging2.Logger2
import longshot.LongScreenshot
import savestate.DraftStatus
import app.summary.NoteSummary
import java.io.IOException

open class CeNoteFragment : NewNoteFragment<RichTextComposerCe>(), StretchScrollView.ScrollListener, QzoneView {
    companion object {
        protected val LOG17: Logger2
    }

    private var alertDialog: AlertDialog? = null
    internal var redoButton: View? = null
    private var qzonePresenter: QzoneShare? = null
    private var audioPlayer: AudioController? = null
    protected lateinit var editSkittle : EditSkittle
    protected lateinit var skittleController: SkittleController
    private var layoutListener : ViewTreeObserver.OnGlobalLayoutListener? = null
    protected lateinit var animatedContainer : ViewGroup
    protected lateinit var ttsControllerView: TTSControllerView
    private var headerText : TextView? = null
    private var menuItem : MenuItem? = null
    protected var editingLocked = false
    protected var editorLocked = false
    private var customSaveRequested = false
    /**
     * Resolves to false after 3000 ms unless a result is set sooner. onTimeout is synchronized on
     * the debounce object.
     */
    private var autoSaveDebounce : DelayedResult<Boolean> = object : DelayedResult<Boolean>(3000L, null){
        @Synchronized
        override fun onTimeout() {
            setResult(false)
        }
    }
    private var isDirtyCheck = false
    private var draftLocked = false
    private var isAutoSaveEnabled = false
    private var contentCapture: LongScreenshot? = null
    internal var isFlagged = false

    private fun asyncRefreshNote(reason: String, force: Boolean) {
        LOG17.debug("asyncRefreshNote(): request to refresh note because of: $reason", null)
        Thread(object : Runnable {
            override fun run() {
                // With force the version check is skipped. Otherwise the refresh happens only when
                // a newer version exists and there are no unsaved local edits to overwrite. The
                // check runs off the main thread, and the refresh itself is posted through
                // mHandler.
                if (force || hasNewerVersion() && !isDirty()) {
                    if (!force) {
                        LOG17.debug("Newer version downloaded, refreshing note", null)
                    }
                    mHandler.sendEmptyMessage(101)
                }
            }
        }).start()
    }

    /**
     * Created once and cached. Returns null only when the fragment has no context and nothing is
     * cached yet.
     */
    private fun obtainHeaderTextView(): TextView? {
        val existing = headerText
        if (existing != null) {
            return existing
        }
        val context = context ?: return null
        val view = TextView(context)
        // 17 is Gravity.CENTER, horizontal 1 plus vertical 16.
        view.gravity = 17
        view.setTextColor(ContextCompat.getColor(context, R.color.yxcommon_day_ff333333_1))
        // Unit 2 is SP, so the size follows the user's font scale.
        view.setTextSize(2, 16.0f)
        view.setSingleLine(true)
        view.ellipsize = TextUtils.TruncateAt.END
        // 64 dp on each side; at density 3.0 that is 192 px.
        val padding = (context.resources.displayMetrics.density * 64.0f).toInt()
        view.setPadding(padding, 0, padding, 0)
        // -1 is MATCH_PARENT in both directions.
        val params: ActionBar.LayoutParams = Toolbar.LayoutParams(-1, -1)
        params.gravity = 17
        view.layoutParams = params
        headerText = view
        return view
    }

    private fun createNoteLockDialog(dialogId: Int): Dialog {
        LOG17.debug("Showing NEW_NOTE_LOCK_USER_EDITING dialog", null)
        // An empty linked notebook guid is treated as the owner case.
        val isOwner = TextUtils.isEmpty(linkedNotebookGuid)
        val builder: AlertDialog.Builder = AlertDialog.Builder(mActivity)
            .setTitle(R.string.note_in_use)
            .setMessage(R.string.dlg_show_lock_desc_user)
            .setCancelable(false)

        val listener: DialogInterface.OnClickListener
        val topListener : DialogInterface.OnClickListener
        // Owners outside PelteLioFragment can override the lock. Dialog 3428 gets only an
        // override button, while other ids also get a button that saves. Everyone else gets a
        // single save button. The dialog is not cancelable, so one button must be pressed.
        if (isOwner && this !is PelteLioFragment) {
            if (dialogId == 3428) {
                topListener = object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, which: Int) {
                        Tracker.trackEvent("note", "note_action", "edit_anyway", 0L)
                        betterRemoveDialog(dialogId)
                        // The dialog is removed and the lock ignored before the editable state is
                        // recomputed, so the new state sees the lock as ignored.
                        ignoreNoteLock()
                        updateEditableState(false)
                    }
                }
                builder.setPositiveButton(R.string.ok, topListener)
            } else {
                topListener = object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, which: Int) {
                        Tracker.trackEvent("note", "note_action", "edit_anyway", 0L)
                        betterRemoveDialog(dialogId)
                        ignoreNoteLock()
                        updateEditableState(false)
                    }
                }
                listener = object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, which: Int) {
                        // Save failures are logged rather than thrown out of the click callback.
                        try {
                            saveNoteContent()
                        } catch (e: Throwable) {
                            LOG17.error(e, e)
                        }
                    }
                }
                builder.setNegativeButton(R.string.dlg_show_lock_action_now, topListener)
                    .setPositiveButton(R.string.cancel, listener)
            }
        } else {
            listener = object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, which: Int) {
                    try {
                        saveNoteContent()
                    } catch (e: Throwable) {
                        LOG17.error(e, e)
                    }
                }
            }
            builder.setPositiveButton(
                R.string.scheme_dialog_ok,
                listener,
            )
        }
        return builder.create()
    }

    /**
     * Updates the auto-summary menu item. It does nothing until both the menu item and the
     * attachment manager exist. The item is hidden when the feature is off, the account is
     * invalid, or the content is markdown or a special type. It is shown but disabled in
     * multi-window mode and for read-only, locked, trashed, linked read-only or
     * business-restricted notes.
     */
    private fun updateAutoSummaryMenuItem() {
        val autoSummaryItem = menuItem ?: return

            val accountInfo = AccountUtils.accountManager().getCurrentAccount()
            val attachmentManager = attachmentManager ?: return
            if (!accountInfo.accountInfo.isAutoSummaryEnabled() || !accountInfo.isValid()) {
                autoSummaryItem.isVisible = false
                autoSummaryItem.isEnabled = false
            } else {
                val richTextBanner = createBanner()
                if (richTextBanner != null && (richTextBanner.contentClass == ContentClass.MARKDOWN.contentClass || ContentClass.isSpecialType(
                        richTextBanner
                    ))
                ) {
                    autoSummaryItem.isVisible = false
                    autoSummaryItem.isEnabled = false
                } else {
                    autoSummaryItem.isVisible = true
                    if (DisplayUtils.isMultiWindow(mActivity)
                        || isReadOnly()
                        || isNoteLocked()
                        || isInTrash()
                        || isLinkedReadOnly()
                        || isBusinessRestricted()
                    ) {
                        autoSummaryItem.isEnabled = false
                        refreshUiState()
                        return
                    }
                    val draftMeta = attachmentManager.getDraft()
                    if (draftMeta != null) {
                        val summaryText = draftMeta.getSummaryText()
                        val trigger = draftMeta.getSourceUrl()
                        val aligned = NoteSummary.isSummarySupported(summaryText)
                        // The item is disabled first and only re-enabled by a later condition. If
                        // the word-count callback never reaches the threshold, the item stays
                        // disabled.
                        autoSummaryItem.isEnabled = false
                        // A supported summary or a non-empty source URL enables the item at once,
                        // without counting words.
                        if (aligned || !StringUtils2.isEmpty(trigger)) {
                            Tracker.trackEvent(
                                "auto_summary",
                                "generate_summary",
                                "show_generate_summary",
                                null
                            )
                            autoSummaryItem.isEnabled = true
                            refreshUiState()
                        } else {
                            // Only enabled once the note reaches the configured word count
                            val minWords: Int = ConfigManager.getInstance()
                                .getValue("note_summary_words_min", Integer.valueOf(500))
                            val composer = composer
                            if (composer != null) {
                                (composer as RichTextComposerCe).countWords(object : Runnable {
                                    override fun run() {
                                        // This runs only after countWords has finished, so the
                                        // count is the fresh one. It is compared against
                                        // note_summary_words_min, which defaults to 500 when the
                                        // config has no value.
                                        if ((this@CeNoteFragment.composer as RichTextComposerCe).charsWithSpaces >= minWords) {
                                            Tracker.trackEvent(
                                                "auto_summary",
                                                "generate_summary",
                                                "show_generate_summary",
                                                null
                                            )
                                            autoSummaryItem.isEnabled = true
                                            refreshUiState()
                                        }
                                    }
                                })
                            }
                        }
                    }
                }
            }
        // The early returns above call refreshUiState() themselves because they skip this final
        // call. A branch that returns without it would leave the menu showing stale state.
        refreshUiState()
    }

    /**
     * Registers at most one global layout listener. It re-runs on every layout until it finds a
     * themed overflow button to take over, then removes itself. Every early return below leaves it
     * registered, so it retries on the next layout.
     */
    private fun captureOverflowButton() {
        if (layoutListener == null) {
            val overflowDescription = mActivity.getString(R.string.abc_action_menu_overflow_description)
            val decorView = mActivity.window.decorView as ViewGroup
            val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val list = ArrayList<View>()
                    // Flag 2 is FIND_VIEWS_WITH_CONTENT_DESCRIPTION, so the match is on the
                    // overflow button's accessibility description, not its text.
                    decorView.findViewsWithText(list, overflowDescription, 2)
                    if (!isAttachedToActivity) {
                        return
                    }
                    val iterator = list.iterator()
                    while (iterator.hasNext()) {
                        // ActionMenuItemView matches are dropped, so only overflow buttons remain
                        // in the list.
                        if (iterator.next() is ActionMenuItemView) {
                            iterator.remove()
                        }
                    }
                    if (list.isEmpty()) {
                        LOG17.warn("captureOverflowButton(): Unable to attach listener to overflow menu because views is empty", null)
                        return
                    }
                    val activity = mActivity
                    val index: Int
                    // In MainActivity or TabletMainActivity with several matches, exactly two are
                    // expected and the second one is taken. Any other count waits for a later
                    // layout.
                    if ((activity is TabletMainActivity || activity is MainActivity) && list.size != 1) {
                        if (list.size != 2) {
                            return
                        }
                        index = 1
                    } else {
                        index = 0
                    }
                    val view = list[index]
                    if ((TabletUtils.isTablet2() || TabletUtils.isLargeScreen()) && isLandscape(mActivity)
                        && mActivity is MainActivity && list.size == 1
                    ) {
                        return
                    }
                    if (view.parent != null && view.parent is Toolbar) {
                        return
                    }
                    if (view.context is ContextThemeWrapper || view.context is android.view.ContextThemeWrapper) {
                        view.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                showOverflowMenu()
                            }
                        })
                        // A long press also opens the menu and consumes the event.
                        view.setOnLongClickListener(object : View.OnLongClickListener {
                            override fun onLongClick(v: View): Boolean {
                                showOverflowMenu()
                                return true
                            }
                        })
                        // Clearing the field lets a later call to captureOverflowButton register a
                        // fresh listener.
                        layoutListener = null
                        val viewTreeObserver = decorView.viewTreeObserver
                        val apiLevel = android.os.Build.VERSION.SDK_INT
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            }
            // The field is set before registering, so repeated calls do not stack listeners.
            layoutListener = listener
            decorView.viewTreeObserver.addOnGlobalLayoutListener(listener)
        }
    }

    private fun cancelAutoSave() {
        mHandler.removeCallbacks(autoSaveRunnable)
        // Resolving the debounce now means anything waiting on it gets false immediately instead
        // of after the 3 s timeout.
        autoSaveDebounce.setResult(false)
    }

    override fun getLayoutId() : Int{
        return if (TabletUtils.isTablet2()) R.layout.ce_new_note_layout_tablet else R.layout.ce_new_note_layout
    }

    override fun refreshContent() {
        val scrollView = this.scrollView
        if (scrollView != null) {
            DragDropHelper.register(scrollView, multiWindowDropListener, "text/uri-list")
        }
        DragDropHelper.register(composer, editBoxDropListener)
    }

    override fun viewAttachment3(uri: Uri, mimeType: String) {
        // Audio is played in place only when supportsFindInNote() is true. This path requires
        // audioPlayer to be set.
        if (mimeType.startsWith("audio") && supportsFindInNote()) {
            audioPlayer!!.play(appContext, uri, noteInfo.getGuid())
        } else {
            super.viewAttachment3(uri, mimeType)
        }
    }

    fun takeDraft(): DraftSaver? {
        // Hands the draft over to the caller. Afterwards this fragment holds no draft, draftLocked
        // is set and the autosave timer is reset. Holding draftLock keeps a concurrent saver from
        // seeing the swap half done. Returns null when there was no draft.
        synchronized(draftLock) {
            val d = draft
            draft = null
            draftLocked = true
            val timer = autoSaveTimer
            if (timer != null) {
                timer.reset()
            }
            return d
        }
    }

    fun startContentCapture(h: Int) {
        // A height of 0 or less means the web view's content height is used, or 0 when there is no
        // web view.
        val height = if (h <= 0) ((composer as RichTextComposerCe).webView?.contentHeight ?: 0) else h
        // The dark-mode state is captured once, when the capture starts.
        isFlagged = DarkModeUtils.isDarkMode()
        val callback = LongImagePreviewCallback(this, height)
        val webView = (composer as RichTextComposerCe).webView
        val builder = LongScreenshot.CaptureParams(context, webView, webView?.contentHeight ?: 0, webView?.viewHeight ?: 0)
        builder.withCallback(callback)
        contentCapture = LongScreenshot(builder, null)
        contentCapture!!.startCapture(0L)
    }

    override fun minusNoteAttachmentSize2(guid: String?, size: Long) {
        super.minusNoteAttachmentSize2(guid, size)
    }

    override fun removeAttachment(attachment: Attachment) {
        viewAttachment2(attachment, true, false)
    }

    protected fun copyNoteLink() {
        try {
            Tracker.trackEvent(
                "internal_android_context",
                "NewNoteFragment",
                "copy_note_link",
                0L
            )
            val noteGuid = noteHelper.getGuid(0)
            val accountId = account.userId
            val shardId = account.accountInfo.shardId
            // Own notes build the link right away from the account's user id and shard. Linked
            // notes first need the owner's user id, which is fetched asynchronously.
            if (isLinkedNote) {
                val linkedNbGuid = noteHelper.getLinkedNotebookGuid(0)
                val task = NoteLinkAsyncTask(account, linkedNbGuid,
                    object: TaskCallback {
                        override fun onPreExecute2() {}
                        override fun onPostExecute2(exception: Exception?, result: Any?) {
                            val linkedNotebookInfo = result as LinkedNotebookInfo?
                            if (isAttachedToActivity) {
                                try {
                                    if (exception != null) {
                                        LOG17.error("result", exception)
                                        ToastUtils.show(R.string.operation_failed, 1, 0)
                                    } else if (linkedNotebookInfo == null) {
                                        LOG17.error("notebook info is null noteguid= $noteGuid linkedNBGuid=$linkedNbGuid", null)
                                        ToastUtils.show(R.string.operation_failed, 1, 0)
                                    } else if (linkedNotebookInfo.ownerUserId == 0) {
                                        ToastUtils.show(R.string.operation_failed, 1, 0)
                                        LOG17.error("could not get owner userid noteguid= $noteGuid linkedNBGuid=$linkedNbGuid", null)
                                    } else {
                                        val ownerUserId = "" + linkedNotebookInfo.ownerUserId
                                        ClipboardUtils.copyToClipboard(EvernoteLinks.buildPublicUrl(noteGuid, ownerUserId, linkedNotebookInfo.linkedNotebook.webApiUrlPrefix), true)
                                    }
                                } catch (e: Exception) {
                                    LOG17.error("result", exception)
                                    ToastUtils.show(R.string.operation_failed, 1, 0)
                                }
                            }
                        }
                    }
                )
                task.executeAsync()
            } else {
                ClipboardUtils.copyToClipboard(EvernoteLinks.buildPublicUrl(noteGuid, "" + accountId, shardId), true)
            }
        } catch (e: Exception) {
            // Covers only the synchronous part; errors from the async fetch are handled in its
            // callback.
            ToastUtils.show(R.string.operation_failed, 1, 0)
        }
    }

    override fun getMenuResourceId(): Int {
        if (isHistoryPreview()) {
            return R.menu.native_note_history_preview
        }
        return menuResId
    }

    @Throws(IOException::class)
    override fun shareToQzone() {
        // The presenter is created on first share and reused after that.
        if (qzonePresenter == null) {
            qzonePresenter = QzonePresenter(this)
        }
        (qzonePresenter as QzonePresenter).share()
    }

    /**
     * Returns the NEW_NOTE_SKIP_VIEW_MODE extra, default false. Without a host activity or intent,
     * the last stored value is returned.
     */
    override fun allowsSharing(): Boolean {
        if (getHostActivity() != null && getHostActivity().intent != null) {
            customSaveRequested = getHostActivity().intent.getBooleanExtra("NEW_NOTE_SKIP_VIEW_MODE", false)
        }
        return customSaveRequested
    }

    /**
     * Calls the base viewAttachment2 directly, skipping this class's save-first path.
     */
    override fun addAttachmentSimple(attachment: Attachment, withPreview: Boolean) {
        super.viewAttachment2(attachment, withPreview, false)
    }

    override fun inflateContentView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): ViewGroup {
        val root = super.inflateContentView(inflater, group, bundle)
        editSkittle = inflater.inflate(R.layout.skittle_edit, root, false) as EditSkittle
        animatedContainer = root.findViewById<View>(R.id.skittle_container) as ViewGroup
        ttsControllerView = root.findViewById<View>(R.id.tts_container) as TTSControllerView
        ttsControllerView.setListener(MenuSkittleCallbacks(this))
        val ttsManager = TtsManager
        // While this note is already being read aloud, the in-note TTS controller replaces the
        // floating TTS window and the skittle container, so only one control is visible.
        if (ttsManager.isPlayingNote(getGuid())) {
            ttsControllerView.setProgress(ttsManager.getProgress())
            ttsControllerView.setSpeed(ttsManager.getSpeed())
            FloatWindowRegistry.get(FloatWindowType.TTS).hide()
            ttsControllerView.visibility = View.VISIBLE
            animatedContainer.visibility = View.GONE
            if (ttsManager.isPlaying()) {
                ttsControllerView.setPlayIcon(R.drawable.ic_tts_pause)
            } else {
                ttsControllerView.setPlayIcon(R.drawable.ic_tts_play)
            }
        }
        // If adding to the container fails, the error is reported and the edit skittle goes on the
        // root instead, so edit stays reachable.
        try {
            animatedContainer.addView(editSkittle)
        } catch (e: Exception) {
            CrashReporter.reportException(e)
            root.addView(editSkittle)
        }
        skittleController = SkittleController()
        editSkittle.setEditClickListener(object : Runnable {
            override fun run() {
                startEdit()
            }
        })
        composer.setiCeNoteRichTextListener(object : ICeNoteRichTextListener {
            override fun onEditClicked(): Boolean {
                val activity = mActivity
                var handled = false
                if (activity is MainActivity) {
                    // Only in MainActivity on a tablet or large screen in landscape does edit open
                    // a separate activity. Returning false leaves the click unhandled here.
                    if ((TabletUtils.isTablet2() || TabletUtils.isLargeScreen()) && isLandscape(activity)) {
                        handled = true
                    }
                }
                if (handled) {
                    val intent = createEditIntent()
                    intent.putExtra("intent_param_pad_land_edit_click", true)
                    launchActivity(intent, -1)
                }
                return handled
            }
        })
        return root
    }

    override fun createBanner(): ContentClass? {
        val attachmentManager = attachmentManager
        // Falls back to DEFAULT when there is no attachment manager.
        return if (attachmentManager == null) ContentClass.DEFAULT else attachmentManager.getContentClass()
    }

    override fun postWhenReady(runnable: Runnable) {
        composer!!.postWhenReady(runnable)
    }

    /**
     * 根据附件Guid重建文件Uri，查看附件
     * @param attachment
     */
    override fun viewAttachment2(attachment: Attachment, showActionBar: Boolean, forceLockUpdate: Boolean) {
        // An attachment whose URI is not a saved resource URI is saved first, so it gets a guid
        // and a resource URI before it is viewed.
        if (!DisplayUtils.isSavedResourceUri(attachment.getUri())) {
            LOG17.debug("viewAttachment(): save first before viewing attachment", null)
            if (draft == null) {
                try {
                    createDraftObject2(false)
                } catch (e: Exception) {
                    LOG17.error("viewAttachment()", e)
                }
            }
            val attachCallback: Runnable = object : Runnable {
                override fun run() {
                    restoreAttachmentGuid(attachment)
                    if (attachment.mGuid != null) {
                        // The URI is rebuilt from the user id, the note guid and the attachment
                        // guid. If no guid was restored, the old URI is kept.
                        val uri: Uri = ProviderContract.ResourceUriBuilder.buildUri(account.accountInfo.userId, getNoteGuid(), attachment.mGuid)
                        attachment.setUri(uri)
                    }
                    super@CeNoteFragment.viewAttachment2(attachment, showActionBar, forceLockUpdate)
                }
            }
            val callback: SaveAndSyncCallback = object: SaveAndSyncCallback() {
                override fun onNoteSaved(status: DraftStatus?) {
                    LOG17.debug("lock:handleNoteLockTimeout::onSaveAborted", null)
                    if (status != null) {
                        val statusCode = status.code
                        // Only statuses 2 and 3 go on to view the attachment. Any other non-null
                        // status stops here, and null falls through to the base handling.
                        if (statusCode == 3 || statusCode == 2) {
                            dismissDialog()
                            attachCallback.run()
                        }
                    } else {
                        super.onNoteSaved(status)
                    }
                }
            }
            callback.setCallbacks(attachCallback, false, null)
            saveIntermediateWithLock(false, false, false, callback)
        } else {
            LOG17.debug("viewAttachment()", null)
            super.viewAttachment2(attachment, showActionBar, forceLockUpdate)
        }
    }

    /**
     * 从Url打开笔记
     */
    fun openLockedNoteFromUri(uri: Uri) {
        // These flags are set before the async lookup, whichever path it then takes.
        isAutoSaveEnabled = true
        isDirtyCheck = false
        pendingAutoSave = true
        val onSubscribe = object : io.reactivex.SingleOnSubscribe<String> {
            @Throws(Exception::class)
            override fun subscribe(emitter: io.reactivex.SingleEmitter<String>) {
                val noteguid = EvernoteLinks.getNoteGuid(uri)
                val isLinked = account.uiHelper.isLinked(noteguid)
                val noteBookName = account.uiHelper.getNotebookName(noteguid, isLinked)
                // Success requires a non-empty notebook name and a private-locked notebook, which
                // leads to the password dialog. Every other case, including an ordinary unlocked
                // note, goes to the error path and opens the URI through URIBrokerActivity.
                if (TextUtils.isEmpty(noteBookName)) {
                    emitter.onError(Throwable())
                } else {
                    if (PrivateLockManager.isNoteBookLocked(noteBookName)) {
                        emitter.onSuccess(noteBookName)
                    } else {
                        emitter.onError(Throwable())
                    }
                }
            }
        }
        io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.single.SingleCreate(onSubscribe)).C(io.reactivex.schedulers.Schedulers.io()).t(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .A(object : io.reactivex.functions.Consumer<Any?> {
                override fun accept(o: Any?) {
                    val name = o as String
                    PrivateLockManager.showPasswordVerifyDialog(childFragmentManager, name, UriBrokerLauncher(this@CeNoteFragment))
                }

            }, object: io.reactivex.functions.Consumer<Any?> {
                override fun accept(o: Any?) {
                    val throwable = o as Throwable
                    LOG17.error(throwable, null)
                    val intentData = Intent(Intent.ACTION_VIEW, uri, appContext, URIBrokerActivity::class.java)
                    startActivityForResult(intentData, 120)
                }

            })
    }
}
