package com.evernote.ui.note

import android.app.Dialog
import android.app.ProgressDialog
import android.content.ClipDescription
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import app.config2.ConfigManager
import com.balysv.materialmenu.MaterialMenuDrawable
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.cardscan.CardscanNoteFragment
import com.evernote.client.gtm.tests.QuotaChoiceScreenTest
import com.evernote.client.tracker.Tracker
import com.evernote.help.ThresholdTimer
import com.evernote.help.TimeoutFuture
import com.evernote.note.composer.NewNoteActivity
import com.evernote.note.composer.draft.DraftResourceLoader
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.RightDrawerCeMenuActivity.MenuItemState
import com.evernote.sharing.qzone.QzoneShareCallback
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.helper.UiHelper
import com.evernote.ui.note.nativehistory.NativeHistoryBubbles
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.ui.widget.NoteCountLimitBanner
import com.evernote.util.KeyboardUtils
import com.evernote.util.MenuUtils
import com.evernote.util.ToastUtils
import com.evernote.util.ViewUtil2
import com.obnevio.R
import com.obnevio.material.vip.common.sync.MaterialSyncService
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.mindmap.MindMapMode2
import com.obnevio.utils.DarkModeUtils
import component.NoteComponent
import content.ContentConverter
import velvitra.SpaceRole
import feature.FeatureFlags
import java.util.ArrayList
import limits.NoteLimitChecker
import logging2.Logger2
import longshot.LongScreenshot
import material.MaterialType

open class CeNoteFragment : NewNoteFragment<RichTextComposerCe?>(), StretchScrollView.ScrollListener,
    QzoneShareCallback {
    companion object{
        protected lateinit var LOG17: Logger2
    }
    internal var redoButton: View? = null
    protected var editListener: FindInNoteControl? = null
    protected var editSkittle: EditSkittle? = null

    protected var animatedContainer: ViewGroup? = null

    protected var progressDialog2: ProgressDialog? = null

    internal var noteComponent: NoteComponent? = null

    protected var editorLocked = false

    var contentConverter: ContentConverter = ContentConverter()
    protected var fullScreenMode = false

    private var inEditMode = false

    private var customSaveRequested = false

    /**
     * When the timeout fires, the future resolves to false.
     */
    private var autoSaveDebounce: TimeoutFuture<Boolean> =
        object : TimeoutFuture<Boolean>(3000, null) {
            @Synchronized
            override fun onTimeout() {
                setResult(false)
            }
        }

    private var noteLocked = false

    /**
     * Set when the note was changed elsewhere while this fragment couldn't reload it
     */
    private var isDirtyCheck = false

    private var pendingNativeHistory = false

    private var isAutoSaveEnabled = false

    private var throttle = ThresholdTimer(1000)

    var isLocked2 = false
    private var contentCapture: LongScreenshot? = null

    /**
     * Sync events are handled only while attached, not exited and with note data loaded. Otherwise
     * this returns false and the parent handler is not called.
     */
    open override fun onSyncBroadcast(context: Context?, intent: Intent): Boolean {
        LOG17.info(
            "handleSyncEvent()::start::mbExited=" + mbIsExited + " action=" + intent.action,
            null
        )
        if (isAttachedToActivity() && !mbIsExited && noteData != null) {
            val action = intent.action
            var mCode = -1
            // Chunk completion is ignored for new notes. It matches when both notebook guids are
            // null or when both are equal and non-null. A null guid paired with a non-null one
            // never matches.
            if ("com.obnevio.action.CHUNK_DONE" == action && !isNewNote2) {
                val guid = noteLinkedNotebookGuid
                val linkedNotebookGuid: String? = intent.extras!!.getString("linked_notebook_guid")
                LOG17.debug(
                    "handleSyncEvent(): Chunk Done: " + guid + " / " + linkedNotebookGuid,
                    null
                )
                if (guid == null && linkedNotebookGuid == null || guid != null && TextUtils.equals(
                        guid,
                        linkedNotebookGuid
                    )
                ) {
                    // A paused fragment does not reload here. It only sets isDirtyCheck, so the
                    // reload can happen once the note is shown again.
                    if (isResumed()) {
                        reloadContent("Action Chunk Done containing this notebook, so update", true)
                    } else {
                        isDirtyCheck = true
                    }
                    LOG17.debug("handleSyncEvent(): Action Chunk Done containing this notebook, so update", null)
                } else {
                    LOG17.debug(
                        "handleSyncEvent(): Action Chunk Done NOT containing this notebook, so don't update",
                        null
                    )
                }
            }
            val extrasGuid = intent.getStringExtra("guid")
            if ("com.obnevio.action.SAVE_NOTE_DONE" == action) {
                val noteType = intent.getIntExtra("note_type", 0)
                // Type 3 saves end handling here, and the parent handler is skipped.
                if (3 == noteType) {
                    return false
                }
                // Without a current guid there is nothing to compare against, so the event is
                // dropped before reaching the parent.
                if (getNoteGuid2() == null) {
                    return false
                }
                // The old_guid comparison still matches after a save has swapped the note's guid.
                if (isAutoSaveEnabled && (TextUtils.equals(extrasGuid, getNoteGuid2()) ||
                            getNoteGuid2() == intent.getStringExtra("old_guid"))
                ) {
                    LOG17.debug("Note " + getNoteGuid2() + " was saved after opening a noteLink", null)
                    isDirtyCheck = true
                }
                // A save broadcast while the host activity is stopped cannot be shown now, so it
                // only marks the note dirty.
                if (!mActivity!!.isActivityStarted) {
                    if (TextUtils.equals(extrasGuid, getNoteGuid2())) {
                        LOG17.debug(
                            "Note " + getNoteGuid2() + " was saved outside (e.g.in widget), while activity was in pause",
                            null
                        )
                        isDirtyCheck = true
                    }
                }
            } else if ("com.obnevio.action.NOTE_UPLOADED" == action) {
                val newNoteGuid = intent.getStringExtra("guid")
                val oldNoteGuid = intent.getStringExtra("old_guid")
                val notebookGuid = intent.getStringExtra("notebook_guid")
                // The guid swap happens first. The notebook guid is updated and the editor is
                // unlocked only once that completes.
                updateNoteGuid(oldNoteGuid, newNoteGuid)
                    .n(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .t(io.reactivex.functions.Consumer<Any> {
                        if (isEditPermitted()) {
                            Companion.refreshRightDrawer(this)
                        }
                        this@CeNoteFragment.currentNotebookGuid = notebookGuid
                        if (editorLocked) {
                            this@CeNoteFragment.editorLocked = false
                            LOG17.debug("!!!!! CeNoteFragment ACTION_NOTE_UPLOADED", null)
                            var mindMapMode: MindMapMode2? = null
                            // Mind map fragments reopen in the mode they are in, either MIND or
                            // OUTLINE. Other fragments pass null.
                            if (this is MindMapFragment) {
                                mindMapMode = if (isMindMode()) {
                                    MindMapMode2.MIND
                                } else {
                                    MindMapMode2.OUTLINE
                                }
                            }
                            this@CeNoteFragment.reopenNote(2, mindMapMode)
                        }
                    }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION
                    )
            } else if (TextUtils.equals(extrasGuid, getNoteGuid2())) {
                // Actions not listed leave mCode at -1, so they reach the parent without a reload.
                when (action!!) {
                    "com.obnevio.action.REMINDER_UPDATED" -> mCode = 0
                    "com.obnevio.action.NOTE_UPDATED_INTERNAL" -> mCode = 1
                    "com.obnevio.action.CONTENT_DONE" -> mCode = 2
                    else -> {}
                }

                when (mCode) {
                    0 -> {
                        reloadContent(action!!, false)
                    }
                    1 -> {
                        if (TextUtils.equals(extrasGuid, getNoteGuid2())) reloadContent(action!!, false)
                    }
                    // Content completion reloads only when the broadcast usn differs from the
                    // local one. A missing extra and a missing local usn both count as 0, so they
                    // compare equal.
                    2 -> {
                        if (TextUtils.equals(extrasGuid, getNoteGuid2()) && intent.getIntExtra(
                                "usn",
                                0
                            ) != noteData.getUsn(0)
                        ) {
                            reloadContent(action!!, false)
                        }
                    }
                }
            } else if ("com.obnevio.action.SYNC_ERROR" == action) {
                if (editorLocked) {
                    editorLocked = false
                    LOG17.debug("!!!!! CeNoteFragment ACTION_SYNC_ERROR", null)
                    val message: ToastUtils.Builder = ToastUtils.Builder(
                        R.string.save_notebook_failed,
                        Toast.LENGTH_LONG
                    )
                    message.build()
                    message.show()
                }
            }
            // Every branch except the early returns above falls through to the parent handler.
            return super.onSyncBroadcast(context, intent)
        } else {
            return false
        }
    }

    override fun isEditorActive(): Boolean {
        // True only while a long screenshot capture is running, not while the user is typing.
        return  contentCapture != null && contentCapture!!.isCapturing
    }

    fun getNoteGuid3(): String {
        return noteSession.currentNote().getGuid()
    }

     fun setPageReady(ready: Boolean) {
        LOG17.debug("loadContent setPageReady : $ready",null)
        // Repeating the same value is a no-op. Only an actual change can post the auto-start
        // editing click.
        if (isLocked2 == ready) {
            return
        }
        isLocked2 = ready
        if (getHostActivity() is NewNoteActivity && (getHostActivity() as NewNoteActivity).autoStartEditing) {
            if (editSkittle != null) {
                // The click fires 500 ms after the change and only when the host was launched with
                // autoStartEditing.
                editSkittle!!.postDelayed({ editSkittle!!.onEditSkittleClick() }, 500)
            }
        }
    }

    override fun onAttachmentsChanged(attachments: List<String>) {
        LOG17.warn("【CeNoteFragment】【clearFocusAndActiveThreads】Not implement!", null)
    }

    /**
     * One state is produced per options menu item, in menu order. Items without a case keep the
     * values MenuItemState takes from the item.
     */
    internal fun getRightDrawerMenuStates(): ArrayList<MenuItemState> {
        val items: List<MenuItem> = MenuUtils.getAllItems(optionsMenu)
        val states = ArrayList<MenuItemState>(items.size)
        for (item in items) {
            val state = MenuItemState(item)
            when (item.itemId) {
                R.id.context,
                R.id.convert_note_to_pdf,
                R.id.export_res,
                R.id.goto_note_version_list,
                R.id.note_stats -> {
                    if (isNoteDirSupported()) {
                        // When the note directory is supported, these items are also disabled for
                        // restricted content.
                        state.enabled = item.isEnabled && !isContentRestricted()
                    } else {
                        state.enabled = item.isEnabled
                    }
                }
                R.id.create_shortcut,
                R.id.remove_shortcut -> {
                    state.labelOverride = item.title.toString()
                    state.enabled = item.isEnabled
                    state.visible = item.isVisible
                }
                R.id.create_template,
                R.id.create_summary -> {
                    state.labelOverride = item.title.toString()
                    state.enabled = item.isEnabled
                    state.visible = item.isVisible
                }
                R.id.delete -> {
                    if (getHostActivity() != null) {
                        // A missing CO_SPACE_ROLE extra counts as OWNER, so only read-only members
                        // lose the action. Without a host activity the enabled state is left as
                        // built from the item.
                        state.enabled = getHostActivity().intent.getIntExtra("CO_SPACE_ROLE", SpaceRole.OWNER.role) !=
                                SpaceRole.MEMBER_READ.role
                    }
                }
                R.id.fit_to_screen -> {
                    state.labelOverride = item.title.toString()
                }
                R.id.native_note_history -> {
                    state.visible = NativeHistoryBubbles.isAvailable(this)
                }
                R.id.note_dir -> {
                    state.visible = isNoteDirSupported()
                }
                R.id.note_view_work_chat -> {
                    state.visible = item.isVisible
                    if (getHostActivity() != null) {
                        state.enabled = getHostActivity().intent.getIntExtra("CO_SPACE_ROLE", SpaceRole.OWNER.role) !=
                                SpaceRole.MEMBER_READ.role
                    }
                }
                R.id.redo_btn,
                R.id.undo_btn -> {
                    // Undo and redo are hidden in view-only mode and in CardscanNoteFragment
                    // subclasses.
                    state.visible = !isViewOnly() && (this as Any) !is CardscanNoteFragment
                }
                else -> {}
            }
            states.add(state)
        }
        return states
    }

    fun saveQzoneShareFlag(value: String) {
        try {
            // The flag is stored as "value,millis". For example, value "1" is written as "1,"
            // followed by the current time in milliseconds. Any failure is printed and swallowed,
            // so sharing continues.
            DraftResourceLoader(getCurrentGuid(), noteSession.currentNote().getNotebookGuid(), isLinked, getAccount().getInfo())
                .writeFlag(mActivity, "QZONE_SHARE_FLAG", value + "," + System.currentTimeMillis())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    protected override fun enableEditorToolbar() {
        updateEditSkittleAppearance2()
    }

    fun lockEditing() {
        noteLocked = true
        updateEditableState(false)
    }

    override fun canEditNote(): Boolean {
        if (!isEditable2()) {
            return false
        }
        // Only edit mode, loaded content and the absence of changed attachments decide the result.
        // Keyboard visibility is logged only.
        val visibleToUser = isVisibleToUser()
        val softKeyboardVisible = mActivity!!.isSoftKeyboardVisible()
        val contentNotLoaded = !composer!!.isContentLoaded()
        LOG17.debug(
            "isRichTextToolbarEnabled(): $visibleToUser / $softKeyboardVisible / $contentNotLoaded",
            null
        )
        return visibleToUser && !contentNotLoaded && !attachmentsChanged
    }

    override fun getLinkedNotebookGuid(): String? {
        return super.getLinkedNotebookGuid()
    }

    protected fun handleDragAndDropUri3(sourceMime: String?, sourceName: String?, sourceUri: Uri): Boolean {
        LOG17.debug("handleDragAndDropUri():: attempting to attach " + sourceUri, null)
        var attached = false
        // For a URI-list drop the MIME type comes from the content resolver. Any other source MIME
        // type is passed through unchanged.
        val attachmentMime =
            if (ClipDescription.MIMETYPE_TEXT_URILIST == sourceMime) mActivity!!.contentResolver.getType(
                sourceUri
            ) else sourceMime
        composer!!.clearAttachmentEditRef()
        if (super.attachUri(sourceUri, attachmentMime)) {
            // The attachment is added only after the parent accepts the URI. A rejected URI
            // returns false and adds nothing.
            addAttachment4(sourceUri, 0, sourceName, attachmentMime, -1L)
            attached = true
            LOG17.debug( "mDragListener.onDropEvent():: attach success.",null)
        }
        return attached
    }

    fun handleImmediateSave2() {
        LOG17.debug("handleImmediateSave()", null)
        saveIntermediate2(false, true, null)
    }

    protected fun showConvertingProgress() {
        // The dialog is created once and reused. It cannot be cancelled by the user, so only
        // hideConvertingProgress closes it.
        if (progressDialog2 == null) {
            progressDialog2 = ProgressDialog(mActivity)
            progressDialog2!!.isIndeterminate = true
            progressDialog2!!.setCancelable(false)
            progressDialog2!!.setCanceledOnTouchOutside(false)
            progressDialog2!!.setMessage(appContext.getString(R.string.rte_converting))
        }

        progressDialog2!!.show()
    }

    protected override fun handleIntent2(intent: Intent?): Boolean {
        // Outline notes are not loaded through this path. The intent is never reported as
        // consumed.
        if(!isOutlineNote()){
            loadNote()
        }
        return false
    }

    protected override fun updateBanners() {
        // Only one notice appears per call, checked in this order: pending message, quota banner,
        // blocked-account dialog, note count banner.
        if (!TextUtils.isEmpty(pendingMessage)) {
            showPendingMessage()
        } else if (NoteLimitChecker.isQuotaReached(limitState) && !isBannerSuppressed()) {
            val accountInfo = getAccount().getInfo()
            // Tablets always get the quota banner. Phones get it only when the choice screen test
            // is off.
            if (!QuotaChoiceScreenTest.showChoiceScreen() || UiHelper.isTablet(mActivity)) {
                showQuotaBanner(accountInfo)
            }
        } else if (NoteLimitChecker.isAccountBlocked(limitState)) {
            betterShowDialog(3429)
        } else if (NoteLimitChecker.isNoteCountLimitReached(limitState) && !isBannerSuppressed()) {
            if (NoteLimitChecker.isNoteCountBannerEnabled(limitState)) {
                val activity = mActivity
                val layout = bannerContainer
                getAccount().getInfo()
                if (activity != null && isAttachedToActivity()) {
                    ViewUtil2.addBannerView(layout, NoteCountLimitBanner(activity, this, layout, false).createView())
                }
            } else {
                EvernoteBanner.show(mActivity, this, bannerContainer, false)
            }
        }
    }

    fun showOverlay() {
        if (animatedContainer != null) {
            animatedContainer!!.visibility = View.VISIBLE
        }
    }

    protected override fun onCancelDecryptDialog(text: EditText) {
        if (!isVisibleToUser()) {
            LOG17.debug("onCancelDecryptDialog(): hide Keyboard", null)
            KeyboardUtils.hideKeyboard(mActivity, text.windowToken, 0)
        }
        super.onCancelDecryptDialog(text)
    }

    protected override fun onSaveTriggered() {
        (composer as RichTextComposerCe).verifyDirtyState2(EditorIntentFactory.DEFAULT)
    }

    fun hideConvertingProgress() {
        if (progressDialog2 != null) {
            progressDialog2!!.dismiss()
        }
    }

    fun showNoteTitleMessage(message: String?) {
        if (headerBannerLayout != null) {
            headerBannerLayout!!.visibility = View.GONE
        }
        if (noteHeaderLayout != null) {
            noteHeaderLayout!!.findViewById<View>(R.id.note_header_action_row).visibility = View.GONE
        }
        if (noteDetailTitleView != null) {
            noteDetailTitleView!!.clearTitleFocus()
            noteDetailTitleView!!.setTitleFocusable(false)
            noteDetailTitleView!!.setTitleFocusableInTouchMode(false)
            noteDetailTitleView!!.setTitleEnabled(false)
        }
        val titleView = getTitleView()
        if (titleView != null) {
            titleView.text = message
        }
        if (toolbar != null) {
            setupToolbar()
        }
    }

    protected override fun applyEditorBackground() {
        if (composer != null) {
            (composer as RichTextComposerCe).setWebViewBackgroundColor(Color.TRANSPARENT)
            if (DarkModeUtils.isDarkMode()) {
                setToolbarVisible(false)
            }
        }
        // The snapshot is copied before the drawing cache is disabled, because the view may
        // release its cache bitmap afterwards. View foreground needs API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val view = getView()!!
            view.isDrawingCacheEnabled = true
            getView()!!.foreground = BitmapDrawable(
                resources,
                view.drawingCache.copy(Bitmap.Config.RGB_565, false)
            )
            view.isDrawingCacheEnabled = false
        }

        // The title is pushed to the editor only once setPageReady(true) has marked the page
        // ready.
        if (composer != null && isLocked2) {
            (composer as RichTextComposerCe).commandDispatcher.setTitle(
                buildTitleInfo().title
            )
        }
        val launcher = MaterialSyncService.launcher
        launcher.startSync(MaterialType.SHARING_THEMES)
        launcher.startSync(MaterialType.SHARING_WATER_MARK)
    }

    protected override fun handleAlreadyLocked2() {
        // checkEditorHasChanges runs off the main thread. Dialog 3428 is shown when there are
        // changes, otherwise 3378.
        object : Thread() {
            override fun run() {
                if (checkEditorHasChanges()) {
                    LOG17.debug("handleAlreadyLocked(): showing already locked dialog", null)
                    betterShowDialog(3428)
                } else {
                    LOG17.debug("handleAlreadyLocked(): showing new user editing dialog", null)
                    betterShowDialog(3378)
                }
            }
        }.start()
    }

    /**
     * This reports edit mode, not real visibility. It turns false when a full-screen save leaves
     * editing.
     */
    override fun isVisibleToUser(): Boolean {
        return inEditMode
    }

    fun hideOverlay() {
        if (animatedContainer != null) {
            animatedContainer!!.visibility = View.GONE
        }
    }

    fun updateNoteTitle(title: String?) {
        if (noteDetailTitleView != null && title != null) {
            noteDetailTitleView!!.setNoteTitle(title, true)
        }
    }

    protected override fun onEditorReady() {
        refreshToolbarState()
    }

    protected fun postRunnable(runnable: Runnable?) {
        executeAsyncTask(BackgroundSaveTask(this, runnable))
    }

    fun shouldShowNewUserEditNotePrompt(): Boolean {
        // Every gate must pass, and the stored preference is read only after all of them.
        if (!ConfigManager.getInstance().actuallyAllowed("showNewUserEditNotePrompt", java.lang.Boolean.FALSE)) {
            return false
        }
        if (!Evernote.isChinaBuild()) {
            return false
        }
        if (!isNewUser()) {
            return false
        }
        if (!FeatureFlags.isEnabled()) {
            return false
        }
        if (!isEditPermitted()) {
            return false
        }
        return AppPrefs.NEW_USER_EDIT_NOTE_PROMPT.value()
    }

    override fun buildDialog(id: Int, arg: Int): Dialog? {
        // Outline notes get no dialog for 3428.
        if (id == 3428) {
            if (isOutlineNote()) {
                return null
            }
            return buildAlreadyLockedDialog(id)
        }
        return super.buildDialog(id, arg)
    }

    open override fun onNoteShareClicked2() {
        Tracker.trackEvent("note_share", "click_note_share", "", null)
        // Taps made while another action is pending are dropped rather than queued.
        if (isActionInProgress) {
            LOG17.debug("onNoteShareClicked(): Pending actions exist, ignoring tap", null)
            return
        }
        // Direct sharing needs permission, a saved note and no unsaved changes. Otherwise the note
        // is saved under a progress dialog and NoteShareCallback runs the share.
        if (shareChecker.canShareDirectly() && isNoteSaved() && !hasUnsavedChanges()) {
            super.onNoteShareClicked2()
        } else {
            val sharingNote: Runnable = object : Runnable {
                override fun run() {
                    // This calls the parent implementation, so it does not re-enter this override
                    // and save again.
                    super@CeNoteFragment.onNoteShareClicked2()
                }
            }
            val saveCallback = NoteShareCallback(this, sharingNote)
            showProgressAndRun(true, sharingNote, saveCallback, R.string.saving_note)
        }
    }

    override fun isNewNoteFlow(): Boolean {
        LOG17.debug("handleCustomSave()", null)
        // Saving happens only when the menu icon shows CHECK. In any other state the request is
        // only recorded in customSaveRequested and false is returned.
        if (menuIcon == MaterialMenuDrawable.IconState.CHECK) {
            clickGuard.setResult(true)
            resetStartTime()
            LOG17.debug("handleCustomSave(): hideKeyboard", null)
            KeyboardUtils.hideKeyboard(mActivity)
            if (noteDetailTitleView!!.isTitleFocused()) {
                noteDetailTitleView!!.clearTitleFocus()
            }
            handleSave2()

            // Full-screen mode leaves editing after the save. Uno notes become non-editable, and
            // others only lose focus.
            if (fullScreenMode) {
                LOG17.debug("handleCustomSave(): Setting note back to view mode", null)
                if (composer!!.isUnoNote()) {
                    composer!!.requestEditable2(false)
                } else {
                    composer!!.requestBlur2()
                }
                inEditMode = false
                updateEditable(false)
            }
            return true
        } else {
            customSaveRequested = true
        }
        return false
    }

    fun showWordCountDialog() {
        if (composer != null) {
            (composer as RichTextComposerCe).post(object : Runnable {
                override fun run() {
                    trackNoteEvent("word_count_show", " ")
                    val fm = parentFragmentManager
                    val words = (composer as RichTextComposerCe).pendingStartX
                    val chars = (composer as RichTextComposerCe).charsWithSpaces
                    val charsWithoutSpace = (composer as RichTextComposerCe).charsWithoutSpaces
                    val lines = (composer as RichTextComposerCe).lineCount
                    val paragraphs = (composer as RichTextComposerCe).paragraphCount
                    val callback = WordCountDialogCallback(this)
                    val bundle = Bundle()
                    bundle.putInt("words", words)
                    bundle.putInt("chars", chars)
                    bundle.putInt("chars_without_space", charsWithoutSpace)
                    bundle.putInt("lines", lines)
                    bundle.putInt("paragraphs", paragraphs)
                    // The callback travels in the arguments as a Serializable, so it must stay
                    // serializable.
                    bundle.putSerializable("callback", callback)
                    val dialog = NoteWordsCounterDialog()
                    dialog.arguments = bundle
                    dialog.show(fm, "NoteWordsCounterDialog")
                }
            })
        }
    }
}
