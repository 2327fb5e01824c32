package com.evernote.ui.note

import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.balysv.materialmenu.MaterialMenuDrawable
import com.evernote.AppPrefs
import com.evernote.client.tracker.Tracker
import com.evernote.database.type.Resource
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.DraftSaver
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.sharing.qzone.QzoneShareCallback
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.note.history.VersionDetailFragment
import com.evernote.ui.skittles.SkittleController
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.util.AccountUtils
import com.evernote.util.CrashReporter
import com.evernote.util.TabletUtils
import com.evernote.util.FeatureGate
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.c2t.C2tUtils
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao
import com.obnevio.everheadset.floatwindow.FloatWindowRegistry
import com.obnevio.everheadset.floatwindow.FloatWindowType
import com.obnevio.everheadset.tts.TtsManager
import com.obnevio.main.activity.MainActivity
import com.obnevio.peltelio.note.AIMediaNoteFragment
import com.obnevio.peltelio.note.PelteLioFragment
import app.config2.ConfigManager
import content.ContentConverter
import logging2.Logger2 as Logger
import longshot.LongScreenshot
import screen.isLandscape
import share.ShareManager
import space.SpaceRole
import com.evernote.ui.helper.NoteHelper

open class CeNoteFragment : NewNoteFragment<RichTextComposerCe?>(), StretchScrollView.ScrollListener,
        QzoneShareCallback {

    protected var editListener: FindInNoteControl? = null

    protected var editSkittle: EditSkittle? = null

    protected var skittleController: SkittleController? = null

    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    private var menuItem: MenuItem? = null

    /**
     * Cancelled by dismissTooltip, and only while it is capturing.
     */
    private var contentCapture: LongScreenshot? = null

    protected var editingLocked: Boolean = false
    protected var editorLocked: Boolean = false

    var contentConverter: ContentConverter = ContentConverter()

    protected var fullScreenMode: Boolean = false

    // is user currently editing
    private var inEditMode: Boolean = false

    private var customSaveRequested: Boolean = false

    private var autoFocusRequested: Boolean = false

    /**
     * Set true before every conversion to RTE.
     */
    protected var hasPendingSave: Boolean = false

    var undoButton: View? = null
    var redoButton: View? = null

    /**
     * Passed to resetShareState when a running capture is cancelled.
     */
    var shareStateToRestore: Boolean = false

    override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
        // Each check below returns early, so the skittle is toggled only when all of them pass.
        if (skittleController == null) {
            return
        }

        val result = skittleController!!.onScroll(y, oldY)

        if (!result.d()) {
            return
        }

        if (mActivity != null && (mActivity as EvernoteFragmentActivity).isSoftKeyboardVisible()) {
            return
        }

        if (isEditable2() == false) {
            return
        }

        // Full-screen mode and new notes keep the skittle showing whatever the scroll did.
        val newPosShowEditSkittle = fullScreenMode || isNewNote2 || result.c()

        if (newPosShowEditSkittle != editSkittle!!.isShowing()) {
            if (editSkittle != null) {
                // While a draft is loading, the skittle stays shown even if the scroll would hide
                // it.
                editSkittle!!.setShowing(newPosShowEditSkittle || mIsLoadingDraft)
            }
            // The controller is reset only after the visibility actually changed.
            skittleController!!.reset()
        }
    }


    override fun showRealTimeNoteDialog() {
        // History views never show the dialog; the host activity is closed instead.
        if (isNativeHistoryView()) {
            val activity = getHostActivity()
            activity?.finish()
            return
        }

        // While TTS reads this note off-screen, the float window is requested first and the
        // superclass dialog runs only from its callback.
        if (TtsManager.isSpeakingNote(getNoteGuid()) &&
                !isVisibleToUser() &&
                menuIcon !== MaterialMenuDrawable.IconState.CHECK) {

            FloatWindowRegistry.requestFloatWindow(mActivity, FloatWindowType.TTS) {
                super@CeNoteFragment.showRealTimeNoteDialog()
            }
        } else {
            super.showRealTimeNoteDialog()
        }
    }

    override fun onTitleChanged(title: String) {
        // The converter is updated first, so it already holds the new title when the superclass
        // handler runs.
        contentConverter.setTitle(title)
        super.onTitleChanged(title)
    }

    protected fun beginEditing() {
        // The save is marked pending before conversion; conversion is quiet and needs write
        // access.
        hasPendingSave = true
        convertNoteToRte(true, true)
    }

    override fun onKeyDown2(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_MENU -> {
                showNoteOptionsMenu()
                return true
            }
            // Back is consumed by the first matching case. If none matches, the key falls through
            // to the shortcut, composer and superclass handling.
            KeyEvent.KEYCODE_BACK -> {
                if (mIsLoadingDraft && editListener != null) {
                    val menuItem = editListener!!.searchMenuItem
                    menuItem?.collapseActionView()
                    return true
                } else if (isNativeHistoryView()) {
                    val activity = getHostActivity()
                    activity?.finish()
                    return true
                } else if (TtsManager.isSpeakingNote(getNoteGuid()) &&
                        !isVisibleToUser() &&
                        menuIcon !== MaterialMenuDrawable.IconState.CHECK) {

                    FloatWindowRegistry.requestFloatWindow(mActivity, FloatWindowType.TTS) {
                        super@CeNoteFragment.onKeyDown2(keyCode, event)
                    }

                    return true
                }
            }
        }

        // Find-in-note shortcuts are handled before the composer sees the key.
        if (isShortcutKey(keyCode, event)) {
            startFindInNote()
            return true
        }
        if (composer != null && (composer as RichTextComposerCe).onKeyDown(keyCode, event)) {
            return true
        }

        return super.onKeyDown2(keyCode, event)
    }

    /**
     * Only an in-progress capture is cancelled, and only then is the share state restored from
     * shareStateToRestore.
     */
    override fun dismissTooltip() {
        /* Cancel any pending content capture */
        contentCapture?.takeIf { cc -> cc.isCapturing() }?.let { cc ->
            cc.cancel()
            resetShareState(shareStateToRestore)
        }
    }

    override fun onEditingStateChanged(enabled: Boolean) {
        // The superclass runs first, then any pending task is cancelled and the start time reset.
        super.onEditingStateChanged(enabled)
        cancelPendingTask()
        resetStartTime()
    }

    /**
     * KEYCODE_SEARCH matches without an event; Ctrl+F needs a non-null event with Ctrl held.
     */
    protected fun isShortcutKey(keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode == KeyEvent.KEYCODE_SEARCH ||
                keyCode == KeyEvent.KEYCODE_F && event != null && event.isCtrlPressed
    }

    /**
     * Converts the note to RTE, or shows an error toast when the network check fails.
     */
    protected fun convertNoteToRte(requireWriteAccess: Boolean, quiet: Boolean) {

        // Offline, no lock is attempted and only the toast is shown.
        if (DisplayUtils.isNetworkUnreachable(getContext())) {
            showToastResource(R.string.convert_rte_failed_network)
        } else {
            lockNoteContent(requireWriteAccess, quiet, ConvertRteSuccessCallback(this))
        }
    }

    override fun loadDraft(waitForLock: Boolean, quiet: Boolean, callback: DraftSaver.SaveCallback?) {
        // A quiet load with no callback gets a SaveAndSyncCallback; a non-quiet load with no
        // callback stays null.
        super.loadDraft(waitForLock, quiet, callback ?: if (quiet) SaveAndSyncCallback() else null)
    }

    /**
     * CE notes never edit through the WebView path; reaching it reports the error, shows a toast
     * and leaves the note.
     */
    override fun startWebViewEditing(waitForLock: Boolean) {
        CrashReporter.reportException(IllegalStateException("CE should never use WebViewStyle"))
        Tracker.trackEvent("internal_android_ce", "error", "startWebViewStyleEditing", 0L)
        val builder = ToastUtils.Builder(R.string.note_load_error, Toast.LENGTH_LONG)
        builder.build()
        builder.show()
        onBackPressed2()
    }

    fun startEditingFromDraft() {
        // The flags are set before conversion; unlike beginEditing this conversion is not quiet.
        hasPendingSave = true
        convertFromKollector = true
        convertNoteToRte(true, false)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        updateEditSkittleAppearance2()
        if (editListener != null) {
            editListener!!.bindMenu(menu)
        }
        if (isNativeHistoryView() && getHostActivity() != null) {
            val item = menu.findItem(R.id.native_history_restore)

            if (item != null) {
                // A missing native_history_usn extra defaults to -1, which hides the restore item.
                item.isVisible = getHostActivity()!!.intent.getIntExtra("native_history_usn", -1) >= 0
                // The action view is built once and reused on later menu preparations.
                if (item.actionView == null && getContext() != null) {
                    val textView = TextView(requireContext())
                    textView.setText(R.string.native_note_history_restore)
                    textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.icon_color_green))
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    textView.setGravity(Gravity.CENTER)
                    // 8 dp in pixels, e.g. density 2.0 gives 16 px on each side.
                    val paddingSpace = (8 * getResources().getDisplayMetrics().density).toInt()
                    textView.setPadding(paddingSpace, 0, paddingSpace, 0)
                    // A click is forwarded to onOptionsItemSelected, so the text acts like the
                    // menu item itself.
                    textView.setOnClickListener { onOptionsItemSelected(item) }
                    item.setActionView(textView)
                }
            }
        }
    }

    open val isReadOnly: Boolean
        get() = (noteRestrictions != null && noteRestrictions!!.noUpdateContent) ||
                getVelviTraRole() == SpaceRole.MEMBER_READ.role

    fun requestEditing() {
        // Version detail and native history views never enter editing; the skittle is hidden
        // instead.
        if (this is VersionDetailFragment || isNativeHistoryView()) {
            val editSkittle = editSkittle
            editSkittle?.hide()
        } else {
            startEditing3(null, true)
        }
    }

    fun startEditing3(onEditingStartedTask: Runnable?, startContentLoad: Boolean) {
        LOG.debug("startEditing()", null)
        // The inEditMode guard means content is loaded once per edit session; later calls only
        // redo focus, locking and the task.
        if (startContentLoad && !inEditMode) {
            LOG.debug("startEditing(): entering edit mode", null)
            inEditMode = true
            if (fullScreenMode) {
                updateEditSkittleAppearance2()
            }

            maybeLoadContent()
        }

        // In full-screen mode with a draft, the task runs at once and the method returns, so
        // keyboard focus, lock acquisition and updateEditable are skipped; without a draft it
        // falls through and does the full setup.
        if (fullScreenMode) {
            LOG.debug("startEditing(): mIsUserEditing is true, exiting method", null)
            if (draft != null) {
                if (onEditingStartedTask != null) {
                    onEditingStartedTask.run()
                }
                return
            }else{
                LOG.debug("startEditing(): mIsUserEditing is true, but drafts is false, this is a really messed up state, lets redo this", null)
            }

        }

        // Focus and keyboard work must run on the main thread, so it is posted to mHandler when
        // called from elsewhere.
        if (mActivity is TabletMainActivity) {
            val runnable = Runnable {
                // Skipped when the fragment is detached or the keyboard is already up; the skittle
                // is still hidden either way.
                if (isAttachedToActivity() && !mActivity!!.isSoftKeyboardVisible()) {
                    val rte = composer as RichTextComposerCe
                    rte.requestEditorFocus(false)
                    (mActivity as TabletMainActivity).showSoftKeyboard(true)
                }
                if (editSkittle != null) {
                    editSkittle!!.hide()
                }
            }
            if (DisplayUtils.isMainThread()) {
                runnable.run()
            } else {
                mHandler.post(runnable)
            }
        }

        // A note lock is requested only when the policy allows it, and never for outline notes.
        if (lockPolicy.canAcquireLock && !isOutlineNote) {
            LOG.debug("startEditing(): Can acquire note lock. Acquiring note lock ...", null)
            account.noteLockManager().acquireLock(getNoteGuid2(), isLinkedNotebook, linkedNotebookGuid, lockCallback)
        }

        // Without a draft the task is deferred through postRunnable instead of run now, so it does
        // not act on a draft that isn't there yet.
        if (draft == null) {
            LOG.debug("startEditing(): draft is null, loading draft", null)
            postRunnable(onEditingStartedTask)
        } else {
            if (onEditingStartedTask != null) {
                onEditingStartedTask.run()
            }
        }

        // Reached on every path except the full-screen-with-draft early return.
        updateEditable(true)
    }

    override fun prepareMenuItem(menu: Menu, menuItem: MenuItem) {
        when (menuItem.getItemId()) {
            R.id.add_attachment_to_material,
            R.id.export_res ->
                menuItem.setVisible((composer as RichTextComposerCe).attachments.size() > 0 &&
                        !AccountUtils.features().isTrialActive &&
                        !this.isHistoryNote())
            R.id.ce_command -> {
                menuItem.setVisible(AccountUtils.features().isTrialExpired && !this.isHistoryNote())
            }
            R.id.btn_save_n_continue,
            R.id.discard -> {
                menuItem.setEnabled(this.isSaveAndContinueEnabled2())
                menuItem.setVisible(
                        !this.isHistoryNote()
                )
            }
            R.id.copy_note_link ->
                menuItem.setEnabled(!this.isHistoryNote() && isSyncedNote)
            R.id.crash_web_view ->
                menuItem.setVisible(AppPrefs.Test.SHOW_CRASH_WEB_VIEW.value())
            R.id.create_android_shortcut,
            R.id.hdr_btn_settings,
            R.id.note_permissions,
            R.id.share ->{
                menuItem.setVisible(
                        !this.isHistoryNote()
                )
                // Superclass preparation runs only for non-history notes, so history notes keep
                // the item hidden.
                if (!this.isHistoryNote()) {
                    super.prepareMenuItem(menu, menuItem)
                }
            }

            R.id.create_shortcut,
            R.id.remove_shortcut ->{
                menuItem.setVisible(
                        !this.isHistoryNote()
                )
                if (!this.isHistoryNote()) {
                    super.prepareMenuItem(menu, menuItem)
                    updateShortcutMenuItems()
                }
            }
            R.id.clip_again -> {
                menuItem.setVisible(canClipAgain())
                menuItem.setEnabled(!hasUnsavedChanges() &&
                        !isSaveInProgress() &&
                        !this.isHistoryNote())
            }
            R.id.simplify_formatting -> {
                menuItem.setVisible(!hasUnsavedChanges() &&
                        !isSaveInProgress() &&
                        !this.isHistoryNote())
            }
            R.id.goto_source -> {
                menuItem.setVisible(canClipAgain())
            }
            R.id.slideshow -> {
                // Counts image or video attachments without an ink signature; e.g. two photos and
                // one inked image give 2. A null MIME type is not counted.
                var count = 0
                for (attachment in (composer as RichTextComposerCe).attachments) {
                    val resource: Resource = attachment as DraftResource
                    val mime = resource.mMime
                    if (mime != null && (mime.startsWith("image/") || mime.startsWith("video/")) &&
                            resource.mInkSignature == null) {
                        count++
                    }
                }
                menuItem.setVisible(count > 0 &&
                        !this.isHistoryNote())
                // Stays disabled until the note has loaded.
                menuItem.setEnabled(mIsNoteLoaded)
            }
            R.id.note_info_button -> menuItem.setVisible(true)
            R.id.undo_btn,
            R.id.redo_btn -> {
                // The superclass decides the enabled state, which is copied to the toolbar
                // buttons; the item is then hidden until the note loads.
                super.prepareMenuItem(menu, menuItem)
                if (menuItem.getItemId() == R.id.undo_btn) {
                    undoButton?.let { undoButton!!.setEnabled(menuItem.isEnabled()) }
                } else {
                    redoButton?.let { redoButton!!.setEnabled(menuItem.isEnabled()) }
                }
                menuItem.setVisible(menuItem.isVisible &&
                        isNoteLoaded())
            }
            R.id.goto_note_version_list -> {
                val nid = this.noteGuid
                if (nid != null) {
                    var isNoteOwner = false
                    // A failed space lookup leaves isNoteOwner false, which hides the item; a null
                    // guid hides it too.
                    try {
                        val BUid = account.noteHelper().getNoteSpace(this.noteGuid)
                        isNoteOwner = NoteHelper.NoteSpace.PERSONAL == BUid
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    LOG.debug("###### goto_note_version_list isNoteOwner = $isNoteOwner" + ",,,isRteNote = $isOutlineNote", null)
                    menuItem.setVisible(isNoteOwner &&
                            isOutlineNote)
                } else {
                    menuItem.setVisible(false)
                }
            }
            R.id.duplicate -> menuItem.setEnabled(!this.isHistoryNote() && this.isSyncedNote)
            R.id.delete -> {
                menuItem.setVisible(!this.isHistoryNote() && this.isSyncedNote)
                if (!this.isHistoryNote()) {
                    // New notes can always be deleted; existing notes defer to the superclass.
                    if (isNewNote2) {
                        menuItem.setEnabled(true)
                    } else {
                        super.prepareMenuItem(menu, menuItem)
                    }
                }
            }
            R.id.create_summary -> {
                // Kept so updateAutoSummaryMenuItem can update this item later.
                this.menuItem = menuItem
                updateAutoSummaryMenuItem()
            }
            R.id.export_note_to_et -> {
                var isNoteOwner = false
                if (C2tUtils.canShowC2t() && !this.isHistoryNote()) {
                    // Co-space notes check ownership by role, others through the note helper; a
                    // lookup exception leaves the item hidden.
                    if (noteInfo.isVelviTraNote) {
                        isNoteOwner = getVelviTraRole() == SpaceRole.OWNER.role
                    } else {
                        try {
                            isNoteOwner = AccountUtils.accountManager().currentAccount().noteHelper()
                                    .isNoteOwner(getNoteGuid2())
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                }
                menuItem.setVisible(isNoteOwner)

                // The export check runs only for a visible item.
                if (menuItem.isVisible()) {
                    menuItem.setEnabled(canExportNote())
                }
            }
            R.id.convert_note_to_pdf ->
                menuItem.setVisible(this is PelteLioFragment)
            R.id.fit_to_screen -> menuItem.setVisible(false)
            R.id.note_make_copy -> menuItem.setEnabled(!this.isHistoryNote() && !isCopyRestricted())
            R.id.note_move -> menuItem.setEnabled(!this.isHistoryNote())
            R.id.note_reminder -> menuItem.setVisible(!noteInfo.isReminderRestricted(this.noteRestrictions))
            R.id.note_view_send -> menuItem.setVisible(false)
            R.id.relate_note,
            R.id.task_link ->
                menuItem.setVisible(true)
            R.id.note_view_share -> {
                if (ShareManager.getInstance().isShareEnabled()) {
                    menuItem.setVisible(
                            !this.isHistoryNote()
                    )
                    if (!this.isHistoryNote()) {
                        super.prepareMenuItem(menu, menuItem)
                    }
                } else {
                    menuItem.setVisible(false)
                }
                getHostActivity()?.let {
                    // A missing CO_SPACE_ROLE extra defaults to owner, which leaves the item
                    // enabled.
                    menuItem.setEnabled(
                            it.intent.getIntExtra(
                                    "CO_SPACE_ROLE",
                                    SpaceRole.OWNER.role) == SpaceRole.OWNER.role
                    )
                }
                //setEnable false if the note belongs to the Co-Space and current user is not the owner of the Co-Space
                if (VelviTraNoteDao().isNoteActive(this.noteGuid).g(false)) {
                    val pair = VelviTraNoteDao().getRoleAndSpaceId(this.noteGuid, account.getUserId().toString())
                            .f()
                    // A null role leaves the enabled state as set above.
                    pair.component1()?.let {
                        if (pair.component1() != SpaceRole.OWNER.role) {
                            menuItem.setEnabled(false)
                        }
                    }
                }
            }
            R.id.note_view_work_chat -> {
                menuItem.setVisible((!this.isHistoryNote() &&
                        this.isSyncedNote &&
                        this !is AIMediaNoteFragment))
                if (!this.isHistoryNote()) {
                    super.prepareMenuItem(menu, menuItem)
                }
            }
            R.id.expunge_note -> {
                // Only history notes can be expunged. Linked notebooks check
                // linkedNotebookRestrictions, others notebookPermission; null restrictions allow
                // it.
                if (this.isHistoryNote()) {
                    if (isLinkedNotebook) {
                        menuItem.setVisible(linkedNotebookRestrictions == null ||
                                !linkedNotebookRestrictions!!.isNoExpungeNotes())
                    } else {
                        menuItem.setVisible(notebookPermission == null || !notebookPermission!!.isNoExpungeNotes())
                    }
                } else {
                    menuItem.setVisible(false)
                }
            }
            R.id.restore_note -> menuItem.setVisible(this.isHistoryNote())
            R.id.search_in_note ->
                menuItem.setVisible(AccountUtils.features()
                        .isEnabled(FeatureGate.Feature.IN_NOTE_SEARCH, account) && !this.isHistoryNote())
            R.id.tts -> menuItem.setVisible(!this.isHistoryNote() && isTtsAvailable())
            R.id.full_screen -> {
                menuItem.setVisible(mActivity is TabletMainActivity && !(mActivity as TabletMainActivity).isFullScreen())
                val mainActivity: MainActivity? = mActivity as? MainActivity
                // Hidden on tablets or large-screen layouts in landscape, and whenever the host is
                // not a MainActivity.
                val isVisibleOnAllNotes = mainActivity?.let {
                    !((TabletUtils.isTablet2() || TabletUtils.isLargeScreenLayout()) && mainActivity.isLandscape()) } ?: false
                menuItem.setVisible(isVisibleOnAllNotes)
            }
            R.id.full_screen_off -> {
                menuItem.setVisible(mActivity is TabletMainActivity && (mActivity as TabletMainActivity).isFullScreen())
                val mainActivity: MainActivity? = mActivity as? MainActivity
                // The complement of full_screen: shown only on tablets or large-screen layouts in
                // landscape under a MainActivity.
                val isNotVisibleOnAllNotes = mainActivity?.let {
                    (TabletUtils.isTablet2() || TabletUtils.isLargeScreenLayout()) && mainActivity.isLandscape() } ?: false
                menuItem.setVisible(isNotVisibleOnAllNotes)
            }
            R.id.fix_rte_note -> menuItem.setVisible(
                    isOutlineNote &&
                            ConfigManager.getInstance().getValue("rte_show_repair_menu", true))
            R.id.create_template -> {
                // History notes hide the item; copy or template restrictions only disable it.
                if (this.isHistoryNote()) {
                    menuItem.setVisible(false)
                } else if (this.isCopyRestricted() || this.isTemplateRestricted()) {
                    menuItem.setEnabled(false)
                } else {
                    // Otherwise the state is decided asynchronously, and the item keeps its
                    // current state until a consumer handles the result.
                    val canMakeTemplate = NoteHasContentSubscriber(this)
                    io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.single.SingleCreate(canMakeTemplate))
                            .C(io.reactivex.schedulers.Schedulers.io())
                            .t(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .A(MenuItemCheckConsumer(this, menuItem),
                                    MenuItemErrorConsumer(this, menuItem))
                }
            }
            else -> super.prepareMenuItem(menu, menuItem)
        }
    }

    fun setToolbarVisible(b: Boolean) {
        // Does nothing when the composer or its command dispatcher is null.
        composer?.takeIf { (composer as RichTextComposerCe?)?.commandDispatcher != null }?.also {
            (composer as RichTextComposerCe?)?.commandDispatcher?.setToolbarVisible(b)
        }
    }

    companion object {
        private const val TAG = "CeNoteFragment"
        protected val LOG = Logger(TAG)
    }
}
