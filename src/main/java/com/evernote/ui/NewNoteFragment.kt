package com.evernote.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.os.Handler
import android.os.Looper
import com.evernote.ui.note.widget.NoteDetailTitleView
import android.view.ViewGroup
import android.text.Editable
import android.widget.EditText
import com.evernote.ui.widget.SimpleTextWatcher
import androidx.appcompat.widget.Toolbar
import broadcast.ContentClass
import com.balysv.materialmenu.MaterialMenuDrawable
import com.evernote.android.state.State
import io.reactivex.Completable
import android.app.Activity
import android.content.ActivityNotFoundException
import android.provider.MediaStore
import android.widget.Toast
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.evernote.util.ToastUtils
import ocr.OcrEngine
import com.evernote.client.Account2
import com.evernote.ui.note.CeNoteFragment
import com.obnevio.peltelio.note.PelteLioFragment
import content.ContentUtils
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.NotePayload
import com.evernote.note.composer.draft.DraftCallback
import com.evernote.note.composer.draft.DraftNoteEditor
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.DraftSaver
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.draft.NoteCreator
import com.evernote.Evernote
import com.evernote.client.SyncService
import com.evernote.util.FileUtils2
import draft.ComposerDraftSource
import draft.DraftSource
import draft.NoteIntent
import lock.DraftLockManager
import com.evernote.note.composer.richtext.RichTextComposer
import com.evernote.ui.helper.AttachmentExportAdapter
import com.evernote.ui.note.SingleNoteFragment
import com.evernote.shared.engine.notes.lock.status.LockStatusType
import com.evernote.ui.helper.NoteListCursor as NotesHelper
import com.obnevio.R
import logging2.Logger2
import app.sync.NoteLockManager
import com.evernote.crypto.DecryptionRequest
import com.evernote.publicinterface.EvernoteLinks
import com.evernote.publicinterface.PublicNoteUrl
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.tags.SmartTagUtil
import java.util.ArrayList
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch

/**
 * Base of the note editors (CeNoteFragment, NativeEditorNoteFragment): holds the composer T, the
 * draft that saves what is typed, the attachment sizes counted against the upload limit, and the
 * hooks the editors override. Initialisation runs in an InitTask / InitCallback; mInitLatch opens
 * when it has finished, richTextLatch once the composer has shown the note's rich text.
 */
abstract class NewNoteFragment<T : RichTextComposer<*>> : SingleNoteFragment() {

    companion object {
        @JvmField
        val LOG: Logger2 = Logger2.forClass(NewNoteFragment::class.java)

        @JvmField
        val LOGGER: Logger2 = LOG

        /** Files, photos or audio files picked to attach (handleAttachmentType). */
        const val REQUEST_ATTACH_FILES = 2101

        /** A recording made to attach (handleAttachmentType). */
        const val REQUEST_ATTACH_RECORDING = 2102

        /** How long after the last change the open note's draft is saved by itself. */
        const val AUTO_SAVE_DELAY_MS = 30_000L

        /** The editor reads this argument to show a version of the note from its history. */
        const val EXTRA_IS_HISTORY_NOTE = "EXTRA_IS_HISTORY_NOTE"

        /**
         * The editor for a note opened by intent (MainActivity's two-pane note, NewNoteActivity):
         * a super note (its content class, or content from a super-note source) gets
         * PelteLioFragment, any other note CeNoteFragment. The intent is handed on as the
         * fragment's pending intent.
         */
        @JvmStatic
        fun createFragmentForNote(account: Account2, type: ContentClass, content: String?, intent: Intent): NewNoteFragment<*> {
            val fragment: NewNoteFragment<*> =
                if (type == ContentClass.SUPER_NOTE || ContentUtils.isSupportedSource(content)) PelteLioFragment() else CeNoteFragment()
            fragment.setAccount(account, false)
            fragment.setPendingIntent(intent)
            return fragment
        }

        @JvmStatic
        fun newInstanceFromIntent(intent: Intent, account: Account2, contentClass: ContentClass): NewNoteFragment<*> =
            createFragmentForNote(account, contentClass, ContentUtils.resolveContent(intent, account), intent)

        /**
         * A note came in through a quick send (share): that counts as a use of the app, whose
         * time the sync schedule and the re-engagement messages read.
         */
        @JvmStatic
        fun updateLaunchTime(@Suppress("UNUSED_PARAMETER") context: Context) {
            com.evernote.AppPrefs.lastLaunchTime.setValue(System.currentTimeMillis())
        }

        /**
         * The ENML file a quick send brings as the note's content (extra "ENML_URI"), or null: the
         * note is then made from the intent's text.
         */
        @JvmStatic
        fun getEnmlUri(extras: Bundle?): Uri? = extras?.getParcelable("ENML_URI")

        /**
         * Asks the smart-tag service for tags of the fragment's saved note, in auto mode: SmartTagUtil
         * skips a note already tagged, past the free-trial limit or too short; tags come as a SmartTagEvent.
         */
        @JvmStatic
        fun runSmartTags(fragment: NewNoteFragment<*>) {
            val guid = fragment.getNoteGuid()
            if (guid.isNotEmpty() && !fragment.isNewNote()) {
                SmartTagUtil(true, guid, fragment.isLinkedNote()).generateSmartTags()
            }
        }
    }

    /** The editor view; set when the content view is inflated. */
    lateinit var composer: T

    /** The composer, or null before the content view exists. */
    val richTextComposer: T?
        get() = if (this::composer.isInitialized) composer else null

    /** The draft that stores the edited note; guarded by draftLock. */
    @JvmField
    var draft: DraftSaver? = null

    /** Reads the draft's content, resources and meta info for the screen (set with the draft). */
    @JvmField
    var attachmentManager: DraftSource? = null

    @JvmField
    val draftLock = Any()

    /** The attachment that a tap or a menu action works on. */
    lateinit var attachment: Attachment

    /** Set while a draft is read back into the composer. */
    @JvmField
    var mIsLoadingDraft = false

    @JvmField
    var mIsReadOnlyNote = false

    /** Where a new recording or camera picture is written before it becomes an attachment. */
    @JvmField
    var pictureUri: Uri? = null

    /** Sizes of the note's attachments, all and text ones, kept while the composer is not loaded. */
    @JvmField
    var totalAttachmentSize = 0L

    @JvmField
    var textAttachmentSize = 0L

    /** Opens when initialisation has finished (successfully or not). */
    @JvmField
    val mInitLatch = CountDownLatch(1)

    /** Opens when the composer has loaded the note's rich text. */
    @JvmField
    val richTextLatch = CountDownLatch(1)

    /** Given to the composer with the note's content: told when the rich text is shown (onRichTextLoaded). */
    protected var noteListener: RichTextComposer.RichTextListener? = null

    /** The title as last typed, before it is saved. */
    @JvmField
    var cachedTitle: String? = null

    /** True once the title or the content changed since the last save. */
    @JvmField
    var isDirty = false

    /** Kept across re-creation by NewNoteFragment$$StateSaver (@State fields of the editor). */
    @State
    @JvmField
    var mUseDefaultBusinessCardNotebook = false

    @State
    @JvmField
    var mErrorCloseApp = false

    /** In edit mode (set by onEditModeChanged); the attach list offers recording only outside it. */
    @JvmField
    var editing = false

    /** True for a note opened on its own (a single shared note): its notebook name is not followed. */
    @State
    @JvmField
    var mIsSingle = false

    @State
    @JvmField
    var mSaveGuidOnSuccess: String? = null

    private var newNote = false

    fun isNewNote(): Boolean = newNote

    open fun setIsNewNote(newNote: Boolean) {
        this.newNote = newNote
    }

    /** A note shown from its version history is opened with EXTRA_IS_HISTORY_NOTE. */
    fun isHistoryNote(): Boolean = arguments?.getBoolean(EXTRA_IS_HISTORY_NOTE, false) == true

    /** Outline (mind map) editors answer true. */
    open fun isOutlineNote(): Boolean = false

    fun trackNoteAction(action: String) {
        Tracker.trackEvent("note", action, analyticsKey, 0L)
    }

    /** The application's context, for work that outlives the screen. */
    val appContext: Context
        get() = requireContext().applicationContext

    /** Read for the position of a new note (set when its meta info is filled). */
    @JvmField
    var locationManager: LocationManager? = null

    /** The freshest last known fix found for the note being saved; null when none is recent enough. */
    @JvmField
    @Volatile
    var currentLocation: Location? = null

    /** Only a note being created gets the place it was taken at; an edited or history note keeps its own. */
    open fun shouldRecordLocation(): Boolean = isNewNote() && !isHistoryNote()

    /** Forgets the fix of an earlier save, so that the position is read afresh from the location providers. */
    fun prepareLocation() {
        currentLocation = null
    }

    /**
     * Shows the "please wait" progress dialog while the operation named by dialogId (such as
     * 3386 replace attachment, 3408 refresh, 3415 share) runs; hideProgressDialog closes it.
     */
    fun showProgressDialog(dialogId: Int) {
        LOG.debug("showProgressDialog(): $dialogId")
        showProgress()
    }

    fun hideProgressDialog() {
        dismissProgressDialog()
    }

    // ---- Attachment sizes ----

    open fun addNoteAttachmentSize(id: String?, length: Long) {
        totalAttachmentSize += length
        if (id != null && id.startsWith("text/")) {
            textAttachmentSize += length
        }
    }

    open fun minusNoteAttachmentSize(guid: String?, size: Long) {
        totalAttachmentSize = maxOf(0L, totalAttachmentSize - size)
        if (guid != null && guid.startsWith("text/")) {
            textAttachmentSize = maxOf(0L, textAttachmentSize - size)
        }
    }

    open fun getTotalAttachmentSize(): Long = totalAttachmentSize

    open fun getTextAttachmentSize(): Long = textAttachmentSize

    // ---- Waiting for the note ----

    /** Blocks (off the main thread) until initialisation has finished. */
    @Throws(InterruptedException::class)
    open fun waitForNoteReady() {
        mInitLatch.await()
    }

    /** Called once the composer has shown the note's rich text. */
    open fun onRichTextLoaded() {
        richTextLatch.countDown()
    }

    open fun setRichText(str: String) {
        composer.setRichText(str)
    }

    /**
     * Shows the draft's content in the composer with the note's attachments (by hash); returns
     * the content shown, null without a draft.
     */
    @Throws(java.io.IOException::class)
    open fun setRichTextFromNote(resources: Map<String, Attachment>?, useJid: Boolean): String? {
        val saver = draft ?: return null
        val content = saver.openReader(false).use { FileUtils2.readText(it) }
        composer.setRichText(content, resources, saver.getDraftNote(), noteListener)
        return content.toString()
    }

    /**
     * Leaves the note (its home icon; also before another note opens in its place): what was
     * edited is saved, then the screen closes.
     */
    open fun showRealTimeNoteDialog() {
        saveIntermediateWithLock(false, true, true, null)
    }

    // ---- Layout ----

    @androidx.annotation.LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun getMenuResId(): Int

    open fun getMenuResourceId(): Int = getMenuResId()

    /** Inflates the editor's layout; its rich_text_composer view becomes the composer. */
    open fun inflateContentView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): ViewGroup {
        val root = inflater.inflate(getLayoutId(), group, false) as ViewGroup
        @Suppress("UNCHECKED_CAST")
        root.findViewById<View>(R.id.rich_text_composer)?.let { composer = it as T }
        return root
    }

    open fun getContentView(): View? = view

    abstract fun getIconDrawable(): Drawable

    abstract fun refreshContent()

    abstract fun refreshToolbar()

    abstract fun postWhenReady(runnable: Runnable)

    @Throws(Exception::class)
    abstract fun loadNoteContent(oldContent: String)

    abstract fun onAttachmentsChanged(attachments: List<String>)

    abstract fun hasUnsavedChanges(): Boolean

    abstract fun isSynced(): Boolean

    abstract fun saveNoteContent()

    open fun configureToolbar(toolbar: Toolbar) {
        setupToolbar(toolbar)
    }

    open fun updateTitle() {
        val title = cachedTitle
        if (title != null) {
            setToolbarTitle(title)
        }
    }

    open fun onTitleChanged(title: String) {
        cachedTitle = title
        isDirty = true
        updateTitle()
    }

    // ---- Hooks with a base behaviour that the editors extend ----

    /** The base shows no content-class banner. */
    open fun createBanner(): ContentClass? = null

    open fun allowsSharing(): Boolean = isShareEnabled()

    open fun isLongPictureShareEnabled(): Boolean = false

    /** True while the editor runs an operation of its own (such as a capture) on the content. */
    open fun isEditorActive(): Boolean = false

    open fun canEditNote(): Boolean = isEditable2

    open fun getLinkedNotebookGuid(): String? = linkedNotebookGuid

    open fun isVisibleToUser(): Boolean = isResumed && userVisibleHint

    open fun isRequestCodeSupported(requestCode: Int): Boolean = false

    protected open fun handleIntent(intent: Intent?): Boolean = setPendingIntent(intent)

    open fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = false

    open fun createComposerListener(): ComposerListener = ComposerListener(this)

    open fun createEditLockDialog(): Dialog? = null

    open fun onSyncBroadcast(context: Context?, intent: Intent): Boolean = handleSyncEvent(context, intent)

    open fun addSyncIntentActions(intentFilter: IntentFilter) {
        configureSyncIntentFilter(intentFilter)
    }

    open fun viewAttachment(attachment: Attachment, showActionBar: Boolean, forceLockUpdate: Boolean) {
        this.attachment = attachment
        val uri = attachment.getUri() ?: return
        viewAttachment(uri, attachment.mMime)
    }

    open fun viewAttachment(uri: Uri, mimeType: String) {
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            LOG.error("viewAttachment(): nothing handles $intent", e)
            ToastUtils.show(R.string.no_app_found, Toast.LENGTH_LONG, 0)
        }
    }

    /**
     * Shows an image of the note in the viewer: the one at uri, else the note's index-th image (in the
     * draft's resource order). Nothing opens when there is no such image.
     */
    open fun openImageGallery(uri: Uri?, index: Int) {
        if (uri != null) {
            viewAttachment(uri, composer.findAttachmentByUri(uri)?.mMime ?: "image/*")
            return
        }
        val image = draft?.getResources(false)?.filter { it.mMime?.startsWith("image/") == true }?.getOrNull(index) ?: return
        val imageUri = image.getUri() ?: return
        viewAttachment(imageUri, image.mMime)
    }

    open fun addAttachmentSimple(attachment: Attachment, withPreview: Boolean) {
        viewAttachment(attachment, withPreview, false)
    }

    /** Inserts the attachment into the note's content (AttachmentCreator): done when the composer has placed it. */
    open fun addAttachment(attachment: Attachment): Completable = composer.insertAttachmentAsync(attachment, null, null)

    open fun removeAttachment(attachment: Attachment) {
        minusNoteAttachmentSize(attachment.mMime, attachment.mLength)
        isDirty = true
    }

    open fun mergeDraftResources(list: ArrayList<Attachment>, list2: ArrayList<AttachmentExportAdapter.AttachmentItem>) {
        val saved = draft?.getResources(false) ?: return
        for (resource in saved) {
            if (list.none { it.mResourceHash.contentEquals(resource.mResourceHash) }) {
                list.add(Attachment(mActivity, 0, null, resource, true))
                list2.add(AttachmentExportAdapter.AttachmentItem(resource.getUri().toString(), resource.mLength.toInt(), false))
            }
        }
    }

    open fun handleMenuItem(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.note_info_button) {
            showNoteInfo()
            return true
        }
        return item != null && onOptionsItemSelected(item)
    }

    /** The note's details ("details" in the note menu): NoteInfoFragment in the right-edge panel, on the note's uri. */
    open fun showNoteInfo() {
        val guid = this.guid ?: return
        val intent = Intent(mActivity, RightDrawerNoteInfoActivity::class.java)
            .setData(getAccount().noteHelper().getNoteUri(guid, isLinkedNote()))
            .putExtra("NOTE_GUID", guid)
            .putExtra("IS_EDITING", isEditorActive())
        startActivity(intent)
    }

    open fun prepareMenuItem(menu: Menu, menuItem: MenuItem) {
        prepareOptionItem(menu, menuItem)
    }

    open fun getMenuIcon(): MaterialMenuDrawable.IconState =
        if (canEditNote() && hasUnsavedChanges()) MaterialMenuDrawable.IconState.CHECK else MaterialMenuDrawable.IconState.ARROW

    protected open fun onCancelDecryptDialog(text: EditText) {
        onDecryptCancelled(text)
    }

    /** Hooks the editors fill in; the base has nothing to do at these points. */
    protected open fun onEditorReady() {}

    open fun onEditingStateChanged(enabled: Boolean) {}

    open fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {}

    open fun dismissTooltip() {}

    protected open fun enableEditorToolbar() {
        refreshToolbar()
    }

    protected open fun applyEditorBackground() {}

    protected open fun updateBanners() {
        showQuotaNoticeIfNeeded(getAccount().getInfo())
    }

    /** Shows the note's content once the composer is ready for it. */
    open fun showNoteWhenReady() {
        postWhenReady(Runnable { refreshContent() })
    }

    open fun refreshNoteView() {
        showNoteWhenReady()
    }

    /**
     * Makes the note's header (title, notebook, tags, reminder) once, in the layout's note_header_container, with the
     * note's title, and shows the note's state in it once the header has read its note. What is typed in its title is
     * the title that the next save stores.
     */
    open fun initNoteHeaderView() {
        if (headerView == null) {
            createNoteHeaderView()
            view?.findViewById<ViewGroup>(R.id.note_header_container)?.addView(headerView)
            noteDetailTitleView?.setNoteTitle(cachedTitle.orEmpty(), true)
            noteDetailTitleView?.addTitleTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable) {
                    noteDetailTitleView?.let { onTitleChanged(it.getOriginTitle()) }
                }
            })
        }
        if (headerView?.noteGuid != null) {
            refreshHeader()
        }
    }

    /** Opens the notebook picker; the answer comes back to onActivityResult as request 8. */
    open fun showNotebookPicker() {
        val intent = Intent(mActivity, NotebookPickerActivity::class.java)
        intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false)
        handleFragmentAction(this, intent, 8, null)
    }

    /** The share entrance of the note. */
    open fun onNoteShareClicked() {
        onNotebookPickedFlow()
    }

    /**
     * Attaches the file at fileUri (named fileName, or by the file itself) to the note: the attachment is read off
     * the main thread, kept within the account's size limits (one file, the whole note), inserted by the composer and
     * counted in the note's attachment size. False when nothing is attached (no file, the note can't be edited).
     */
    open fun attachUri(fileUri: Uri?, fileName: String?): Boolean {
        if (fileUri == null || !canEditNote()) {
            return false
        }
        val info = getAccount().getAccountInfo()
        Single.fromCallable { Attachment(appContext, fileUri, Attachment.TYPE_UNKNOWN, fileName, null, -1L, null, null) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapCompletable { attachment ->
                val resourceMax = info.getResourceSizeMax()
                val noteMax = info.getNoteSizeMax()
                if ((resourceMax > 0 && attachment.mLength > resourceMax) ||
                    (noteMax > 0 && totalAttachmentSize + attachment.mLength > noteMax)) {
                    ToastUtils.show(R.string.attachment_too_large, Toast.LENGTH_LONG, 0)
                    Completable.complete()
                } else {
                    addNoteAttachmentSize(attachment.mMime, attachment.mLength)
                    addAttachment(attachment).doOnComplete {
                        isDirty = true
                        onResumeNote()
                    }.doOnError { minusNoteAttachmentSize(attachment.mMime, attachment.mLength) }
                }
            }
            .subscribe({}, { e ->
                LOG.error("attachUri(): could not attach $fileUri", e)
                ToastUtils.show(R.string.unknown_error, Toast.LENGTH_LONG, 0)
            })
        return true
    }

    /**
     * A choice of the attach list (NoteAttachmentDialog, the editor's insert bar): photos, files and audio files come
     * from the system picker, a recording from the system sound recorder (both attached in onActivityResult), OCR
     * from the camera of OcrEngine (its results 401-404 go back to it), handwriting from the composer's ink editor.
     * No picker for the material library exists in the program: that choice is only logged.
     */
    open fun handleAttachmentType(type: NoteAttachmentDialog.AttachmentType?) {
        if (type == null || !canEditNote()) {
            return
        }
        when (type) {
            NoteAttachmentDialog.AttachmentType.ATTACH_PHOTO -> pickFilesToAttach("image/*")
            NoteAttachmentDialog.AttachmentType.ATTACH_FILE -> pickFilesToAttach("*/*")
            NoteAttachmentDialog.AttachmentType.ATTACH_AUDIO_FILE -> pickFilesToAttach("audio/*")
            NoteAttachmentDialog.AttachmentType.RECORD_AUDIO ->
                startForAttachment(Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), REQUEST_ATTACH_RECORDING)
            NoteAttachmentDialog.AttachmentType.OCR -> OcrEngine.getInstance().startCamera(mActivity, this, true, false)
            NoteAttachmentDialog.AttachmentType.CREATE_HANDWRITING -> composer.onInsertInk()
            NoteAttachmentDialog.AttachmentType.MATERIAL -> LOG.warn("handleAttachmentType(): no material picker", null)
        }
    }

    /**
     * Puts [text] (what the live transcription of a recording wrote, AudioRecordingController) into the note at the
     * cursor, as the composer pastes text. Nothing happens before the composer exists.
     */
    fun runCeCommand(text: String) {
        richTextComposer?.pasteText(text)?.subscribe({}, { e -> LOG.error("runCeCommand(): could not insert the text", e) })
    }

    private fun pickFilesToAttach(mimeType: String) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType(mimeType)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        startForAttachment(intent, REQUEST_ATTACH_FILES)
    }

    private fun startForAttachment(intent: Intent, requestCode: Int) {
        try {
            startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            LOG.error("startForAttachment(): nothing handles $intent", e)
            ToastUtils.show(R.string.no_app_found, Toast.LENGTH_LONG, 0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_ATTACH_FILES, REQUEST_ATTACH_RECORDING -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val clip = data.clipData
                    if (clip != null) {
                        for (i in 0 until clip.itemCount) {
                            attachUri(clip.getItemAt(i).uri, null)
                        }
                    } else {
                        attachUri(data.data, null)
                    }
                }
            }
            401, 402, 403, 404 -> OcrEngine.getInstance().onActivityResult(mActivity, this, requestCode, data)
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    open fun handleNoteEditResult(requestCode: Int, data: Intent?) {
        if (data != null && data.getBooleanExtra("NB_CHANGED", false)) {
            isDirty = true
            refreshHeader()
        }
    }

    open fun maybeLoadContent() {
        if (isAttachedToActivity && this::composer.isInitialized) {
            refreshContent()
        }
    }

    open fun onResumeNote() {
        refreshToolbar()
    }

    open fun exitEditMode() {
        onEditingStateChanged(false)
    }

    /** Closes the note screen once the note's save has finished (the save callbacks that leave the note). */
    open fun exitAfterSave() {
        if (isAttachedToActivity) {
            finishActivity()
        }
    }

    /** Starts editing a note that may be edited: edit mode is reported on and the editor takes the focus. */
    open fun enterEditMode() {
        if (!isEditable2) {
            handleReadOnlyNote()
            return
        }
        onEditModeChanged(true)
        focusComposer()
    }

    /**
     * Editing was asked for a note that may not be edited: the user is told so. True when the
     * editor handled it otherwise and may go on.
     */
    protected open fun handleReadOnlyNote(): Boolean {
        ToastUtils.show(R.string.note_not_editable)
        return false
    }

    /**
     * Called once the note object for editing stands and supports rich text, before the edit pane
     * refreshes: the toolbar then shows the note's state.
     */
    open fun onNoteReady() {
        if (isAttachedToActivity) {
            refreshToolbar()
        }
    }

    /**
     * The note may be edited here (read by the editor, its menus and attachment handlers): it is not read-only. An
     * editor's canEditNote adds its own conditions to this.
     */
    val isEditable2: Boolean
        get() = !mIsReadOnlyNote && !isReadOnly()

    /** The title editor of the note's header; null before the header is made. */
    val noteDetailTitleView: NoteDetailTitleView?
        get() = headerView?.getTitleView()

    /**
     * Saves the draft AUTO_SAVE_DELAY_MS after the last change while the note stays open; idle
     * while no change waits for it. A save resets it.
     */
    @JvmField
    val autoSaveTimer = AutoSaveTimer()

    inner class AutoSaveTimer {
        private val handler = Handler(Looper.getMainLooper())
        @Volatile
        private var pending = false
        private val save = Runnable {
            pending = false
            if (isAutoSaveEnabled() && draft != null && hasPendingEdits()) {
                saveIntermediate(false, false, null)
            }
        }

        fun start() {
            handler.removeCallbacks(save)
            pending = true
            handler.postDelayed(save, AUTO_SAVE_DELAY_MS)
        }

        fun reset() {
            handler.removeCallbacks(save)
            pending = false
        }

        fun isIdle(): Boolean = !pending
    }

    open fun onEditModeChanged(editMode: Boolean) {
        editing = editMode
        onEditingStateChanged(editMode)
    }

    open fun onEditorReset() {
        isDirty = false
    }

    open fun isAutoSaveEnabled(): Boolean = true

    open fun supportsClipRestrictions(): Boolean = true

    open fun supportsShortcuts(): Boolean = !hasUnsavedChanges()

    open fun allowsMenuItem(itemId: Int): Boolean = true

    open fun hasPendingEdits(): Boolean = isDirty

    protected open fun onSaveTriggered() {
        isDirty = hasUnsavedChanges()
    }

    open fun showNotebookNotSyncedError() {
        mIsReadOnlyNote = true
    }

    open fun updateMenuItem(item: MenuItem, addCopyOptions: Boolean) {
        item.isEnabled = isShareEnabled()
    }

    /** True while the screen creates a new note rather than showing an existing one. */
    open fun isNewNoteFlow(): Boolean = isNewNote()

    /** Saves what the editor holds (the note lock is about to run out, or the user leaves). */
    open fun trySaveNote() {
        saveNoteContent()
    }

    /** The save button: what was edited is saved and synced; the note stays open. */
    protected open fun handleSave() {
        saveIntermediateWithLock(false, true, false, null)
    }

    open fun onLayoutReady() {}

    open fun focusComposer() {
        composer.requestFocus()
    }

    open fun scrollToTop() {
        composer.scrollTo(0, 0)
    }

    /** Called once the note lock could not be taken because another editor holds it. */
    protected open fun handleAlreadyLocked() {
        betterShowDialog(3378)
    }

    // ---- The note's draft: opened by the initialisation, stored by saveIntermediateWithLock ----

    /** The note is made from the extras of the intent (title, text, files, tags). */
    @JvmField
    var createFromIntent = false

    /** The note's provider uri, once its draft is open. */
    @JvmField
    var noteUri: Uri? = null

    /** The name of the note's notebook, as the header shows it. */
    @JvmField
    var accountState: String? = null

    /** Whether opening a note warns when it is at the account's note size limit. */
    @JvmField
    var sizeCheckEnabled = true

    /** The composer's ENML while a save stores it (read by the draft's callback). */
    @Volatile
    private var pendingContent: java.io.File? = null

    /** The note lies in a notebook shared with the account (linked notebook). */
    fun isLinkedNote(): Boolean = isLinkedFlag

    /**
     * The editor asks for its link menu on [href]: a link to a note is left to the caller (false: a super note
     * shows its related-note menu); any other link is opened here through the CE editor (true).
     */
    fun handleNoteLink(href: String): Boolean {
        val uri = Uri.parse(href)
        if (EvernoteLinks.isSupportedNoteUri(uri)) {
            return false
        }
        val ceComposer = richTextComposer as? com.evernote.note.composer.richtext.RichTextComposerCe ?: return false
        ceComposer.openUri(uri, true)
        return true
    }

    /** What is known of the open note (space, ownership) once a subclass has loaded it; null until then. */
    open val noteMeta: com.evernote.ui.note.NoteInfo?
        get() = null

    /** The user's role in the co-space of the open note (a SpaceRole value; ROLE_NONE outside a space). */
    fun getSpaceRole(): Int = getVelviTraRole()

    /** The note's guid, under the name the editor's helpers read it by (= getNoteGuid()). */
    fun getNoteGuid2(): String = getNoteGuid()

    /** Starts the initialisation of the note the screen was opened for, once its view exists. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (draft == null) {
            processIntent(pendingIntent)
            InitNoteTask(this, pendingIntent, false).start()
        }
    }

    /**
     * Takes the note the intent names (its guid, whether it lies in a linked notebook, its
     * notebook) unless the fragment has a note already; without a guid (or an intent) the note is
     * new, made in the notebook the intent names.
     */
    open fun processIntent(intent: Intent?) {
        if (guid != null) {
            return
        }
        val noteIntent = NoteIntent.fromIntent(intent)
        if (notebookGuid == null) {
            notebookGuid = noteIntent.getNotebookGuid()
        }
        val guid = noteIntent.getGuid()
        if (guid == null) {
            setIsNewNote(true)
            return
        }
        setGuid(guid)
        isLinkedFlag = noteIntent.isLinkedNotebook() || getAccount().uiHelper.isLinked(guid)
    }

    /** The intent opens another note than the one this editor holds (a new note's intent never matches an open note). */
    fun isNoteMismatch(intent: Intent?): Boolean {
        val guid = NoteIntent.fromIntent(intent).getGuid()
        return (guid ?: "") != getNoteGuid()
    }

    /** On return to the screen the editor takes the note's edit lock again ("lock:onResume()" in both editors). */
    protected abstract fun onNoteSaved()

    override fun onResume() {
        super.onResume()
        onNoteSaved()
    }

    /** Leaving the screen stores what was typed, and asks for a sync. */
    override fun onPause() {
        super.onPause()
        autoSaveTimer.reset()
        if (draft != null && hasPendingEdits()) {
            saveIntermediateWithLock(false, true, false, null)
        }
    }

    /** Waits until no save of this note runs elsewhere (the note's draft lock is free). */
    open fun acquireDraftLock(): Boolean {
        val guid = this.guid ?: return true
        DraftLockManager.getInstance().lock(guid)
        DraftLockManager.getInstance().unlock(guid)
        return true
    }

    /**
     * Takes the note's edit lock for this screen (a stored note only); without force nothing is
     * asked while the lock manager already holds it. The result comes back as the lock status.
     */
    protected open fun tryToAcquireLock(force: Boolean) {
        val guid = getNoteGuid()
        if (guid.isEmpty() || isNewNote()) {
            return
        }
        val lockManager = NoteLockManager.forAccount(getAccount())
        if (!force && lockManager.isLocked(guid)) {
            return
        }
        lockManager.lockNote(guid, isLinkedFlag, isBusinessFlag, null)
    }

    /**
     * True while any of the note's stored attachments still has changes not yet synced (its
     * resource row is dirty until the sync uploads it).
     */
    protected open fun hasPendingUploads(): Boolean {
        val attachments = ArrayList<Attachment>()
        val hashes = ArrayList<com.evernote.ui.helper.AttachmentQueries.ResourceHash>()
        queryAttachments(attachments, hashes)
        return hashes.any { it.isDirty }
    }

    /** Set by the mind map editor's init: the note opens in outline mode rather than as a map. */
    @JvmField
    var outlineModeEnabled = false

    /** The note comes from a space (its notebook is a space's). Reads the database. */
    open fun isVelviTraNote(): Boolean = account.notes().isVelviTraNote(getNoteGuid())

    /** The note's content class is the real-time editor's. */
    open fun isRteNote(): Boolean = createBanner() == ContentClass.PESO_RTE

    /** The shard a note opened through a public link lives on (from the link); none otherwise. */
    open fun getShardInfo(): ShardInfo {
        val data = mActivity.intent?.data
        val url = if (data != null && PublicNoteUrl.isPublicNoteUrl(data)) PublicNoteUrl.parse(data) else null
        return ShardInfo(url?.shardId)
    }

    class ShardInfo(private val shardId: String?) {
        fun isAvailable(): Boolean = shardId != null

        fun getShardId(): String = shardId.orEmpty()
    }

    /** The editor takes the focus next: the title gives it up. */
    open fun prepareEditorFocus() {
        noteDetailTitleView?.clearFocus()
    }

    /** The editor's attach button: what was typed is saved first, then the attach list opens over the note. */
    open fun startDraftSave() {
        val openAttachList = NoteAttachmentRunnable(this)
        saveIntermediateWithLock(false, false, false, DraftSaver.SaveCallback { openAttachList.run() })
    }

    /**
     * Shows an error over the note (from any thread); with closeApp, OK also closes the screen
     * (mErrorCloseApp is kept across re-creation).
     */
    open fun showErrorMessage(message: String, closeApp: Boolean) {
        mErrorCloseApp = closeApp
        mActivity.runOnUiThread {
            if (!isAttachedToActivity) {
                return@runOnUiThread
            }
            ENAlertDialogBuilder(mActivity)
                .setTitle(R.string.error)
                .setMessage(message)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                    if (mErrorCloseApp) {
                        finishActivity()
                    }
                }
                .setCancelable(false)
                .show()
        }
    }

    /** An error the editor cannot go on after (as GalleryFragment's): OK closes the screen. */
    open fun showErrorDialog(msgId: Int) {
        showErrorMessage(mActivity.getString(msgId), true)
    }

    /** A note can only be edited in a signed-in account. */
    open fun checkAccount(account: Account2?): Boolean = account != null && account.isActive()

    /** The base editor takes every note; an editor that hands some notes to another screen says so here. */
    open fun shouldRedirectIntent(): Boolean = false

    /** Hands the intent to the screen that edits the note; true when it did (the init then stops). */
    open fun redirectIntent(intent: Intent?): Boolean = false

    /** The screen went away while the note was prepared. */
    open fun shouldAbortInit(): Boolean = !isAttachedToActivity

    /** Files shared with the intent as file paths (no read grant comes with them): only the storage permission reads them. */
    open fun needsStoragePermission(intent: Intent?): Boolean =
        getSharedResources(intent?.extras).any { android.content.ContentResolver.SCHEME_FILE == it.uri.scheme }

    /** A note without a guid, or one the screen was opened to create, is created. */
    open fun shouldCreateNote(): Boolean = guid == null || isNewNote()

    /** Opens the draft of the stored note. */
    open fun loadDraft(): Boolean = createDraftObject(true)

    /**
     * Opens the draft of the stored note (DraftNoteEditor) when none is open; quiet logs a failure
     * and answers false, otherwise it is thrown.
     */
    open fun createDraftObject(quiet: Boolean): Boolean {
        val guid = this.guid ?: return false
        try {
            synchronized(draftLock) {
                if (draft == null) {
                    val editor = DraftNoteEditor(appContext, guid, notebookGuid, isLinkedNote(), EditorDraftCallback(), getAccount())
                    draft = editor
                    attachmentManager = ComposerDraftSource(appContext, editor)
                }
            }
            return true
        } catch (e: Exception) {
            if (!quiet) {
                throw e
            }
            LOG.error("createDraftObject(): $guid", e)
            return false
        }
    }

    /** The draft the fragment saves to, or none. */
    open fun replaceDraft(saver: DraftSaver?) {
        synchronized(draftLock) {
            draft?.takeIf { it !== saver }?.shutdown()
            draft = saver
            attachmentManager = saver?.let { ComposerDraftSource(appContext, it) }
        }
    }

    /**
     * Makes the draft of a new note (NoteCreator) in the chosen notebook, else the account's
     * default one; quiet logs a failure and answers false.
     */
    open fun createNote(quiet: Boolean): Boolean {
        try {
            if (guid == null) {
                setGuid(Evernote.randomUuid())
            }
            val notebook = notebookGuid ?: getAccount().getAccountInfo().getDefaultNotebookGuid()
            notebookGuid = notebook
            replaceDraft(NoteCreator(appContext, getNoteGuid(), notebook, isLinkedNote(), true, EditorDraftCallback(), getAccount()))
            setIsNewNote(true)
            return true
        } catch (e: Exception) {
            if (!quiet) {
                throw e
            }
            LOG.error("createNote()", e)
            return false
        }
    }

    /**
     * Reads what the screen shows of the stored note (its title); false when an existing note is
     * no longer stored. quiet: the failure is only logged.
     */
    open fun loadNote(quiet: Boolean = false): Boolean {
        if (isNewNote()) {
            return true
        }
        val guid = this.guid ?: return false
        val helper = getAccount().uiHelper
        if (!helper.hasNote(guid, isLinkedNote())) {
            if (!quiet) {
                throw IllegalStateException("note not found: $guid")
            }
            LOG.error("loadNote(): note not found $guid", null)
            return false
        }
        if (cachedTitle == null) {
            cachedTitle = helper.getNoteTitle(guid, isLinkedNote())
        }
        return true
    }

    /** The name of the note's notebook for the account. */
    open fun loadAccountState(account: Account2): String? =
        notebookGuid?.let { account.uiHelper.getNotebookName(it, isLinkedNote()) }

    /** Files shared with the intent (EXTRA_STREAM), as resources of the new note. */
    open fun getSharedResources(extras: Bundle?): List<DraftResource> {
        val result = ArrayList<DraftResource>()
        val uris = ArrayList<Uri>()
        extras?.getParcelableArrayList<Uri>(Intent.EXTRA_STREAM)?.let { uris.addAll(it) }
            ?: (extras?.getParcelable<Uri>(Intent.EXTRA_STREAM))?.let { uris.add(it) }
        for (uri in uris) {
            val resource = DraftResource(uri, null, appContext.contentResolver.getType(uri))
            resource.mFileName = FileUtils2.getDisplayName(appContext, uri)
            result.add(resource)
        }
        return result
    }

    /** The attachments of the resources, by hash (hex), as the composer takes them. */
    open fun createAttachments(resources: List<DraftResource>): Map<String, Attachment> {
        val result = LinkedHashMap<String, Attachment>()
        for (resource in resources) {
            result[resource.getHashHex()] = Attachment(mActivity, 0, null, resource, true)
        }
        return result
    }

    /** The initialisation is over: the note may be shown while the screen is still there. */
    open fun finishInit(): Any = isAttachedToActivity

    /** Prepares the composer for the note: editing is on unless the note is read-only. */
    open fun setupEditor() {
        composer.setRichTextEnabled(!mIsReadOnlyNote)
    }

    /** Simple (plain) text of the draft becomes rich text, as the editor keeps it. */
    open fun convertToRichText() {
        composer.setRichTextEnabled(true)
    }

    /** The size of the note (content and resources) as stored. */
    open fun getNoteSize(): Long {
        val guid = this.guid ?: return 0L
        return getAccount().uiHelper.getNoteSize(guid)
    }

    /**
     * Shows the note in the composer: the text an update intent brings, for a new note the text of
     * the intent it is made from (or nothing), else the draft's content. isForced replaces what the composer holds
     * even when it has unsaved changes.
     */
    open fun initExistingNote(noteIntent: NoteIntent?, attachments: Map<String, Attachment>?, isForced: Boolean) {
        val saver = draft ?: return
        if (!isForced && isDirty) {
            return
        }
        noteIntent?.getTitle()?.let { if (cachedTitle == null) cachedTitle = it }
        val updated = noteIntent?.getUpdatedText()
        val shared = pendingIntent?.getCharSequenceExtra(Intent.EXTRA_TEXT)
        val content: CharSequence = when {
            updated != null -> RichTextComposer.toNoteContent(updated)
            isNewNote() -> RichTextComposer.toNoteContent(if (createFromIntent && shared != null) shared else "")
            else -> saver.openReader(false).use { FileUtils2.readText(it) }
        }
        mIsLoadingDraft = true
        composer.setRichText(content, attachments, saver.getDraftNote(), noteListener)
        mIsLoadingDraft = false
        updateTitle()
    }

    /** Saves what the composer holds; see saveIntermediateWithLock. */
    open fun saveIntermediate(forceSave: Boolean, sync: Boolean, saveCallback: DraftSaver.SaveCallback?): Boolean =
        saveIntermediateWithLock(forceSave, sync, false, saveCallback)

    /**
     * Stores the note: off the main thread the composer's ENML is written out and the draft saves
     * it with the title and attachments (under draftLock); then, on the main thread, the callback
     * hears the outcome, a sync is asked for when sync is set, and the screen closes when exitAfter
     * is set. Nothing is saved (the callback hears that it was skipped) without a draft or composer, or
     * when nothing changed (hasPendingEdits; a read-only note takes no edits) and forceSave is off. True when a save started.
     */
    /** Runs on the main thread right before a save stores the note: editors push what the saved content needs. */
    open fun onBeforeSave() {}

    open fun saveIntermediateWithLock(forceSave: Boolean, sync: Boolean, exitAfter: Boolean, saveCallback: DraftSaver.SaveCallback?): Boolean {
        val saver = draft
        if (saver == null || !this::composer.isInitialized || (!forceSave && !hasPendingEdits())) {
            if (saveCallback is DraftSaver.SaveCallbackExtended) {
                saveCallback.onSaveSkipped()
            } else {
                saveCallback?.onComplete()
            }
            if (exitAfter) {
                finishActivity()
            }
            return false
        }
        onBeforeSave()
        Thread {
            var saved = false
            synchronized(draftLock) {
                val file = java.io.File(appContext.cacheDir, "note-" + saver.getDraftNote().getGuid() + ".enml")
                try {
                    java.io.BufferedWriter(java.io.FileWriter(file)).use { composer.writeEnml(it, null, null) }
                    pendingContent = file
                    saver.saveDone()
                    saved = true
                } catch (e: Exception) {
                    LOG.error("saveIntermediateWithLock()", e)
                } finally {
                    pendingContent = null
                    file.delete()
                }
            }
            mHandler.post {
                if (saved) {
                    isDirty = false
                    autoSaveTimer.reset()
                    composer.setDirty(false, true)
                    if (sync) {
                        SyncService.requestSync(appContext, null, "note saved")
                    }
                    if (saveCallback is DraftSaver.SaveCallbackExtended) {
                        saveCallback.onSaveFinished()
                    } else {
                        saveCallback?.onComplete()
                    }
                } else {
                    DraftSaver.dispatchResult(saveCallback, null)
                }
                if (exitAfter && isAttachedToActivity) {
                    finishActivity()
                }
            }
        }.start()
        return true
    }

    /**
     * Stores what the composer holds into the draft (made first when missing); quiet saves also
     * ask for a sync. waitForLock off: nothing is saved while another save holds the note.
     */
    open fun loadDraft(waitForLock: Boolean, quiet: Boolean, callback: DraftSaver.SaveCallback?) {
        val guid = getNoteGuid()
        if (!waitForLock && guid != null && DraftLockManager.getInstance().isLocked(guid)) {
            DraftSaver.dispatchResult(callback, null)
            return
        }
        if (draft == null && !createDraftObject(true)) {
            DraftSaver.dispatchResult(callback, null)
            return
        }
        saveIntermediateWithLock(false, quiet, false, callback)
    }

    /**
     * What the editor's draft stores: the title typed, the ENML that saveIntermediateWithLock has
     * written out, the composer's attachments; the tags are edited elsewhere and stay. A save
     * kept as a conflict copy goes on as that note.
     */
    open inner class EditorDraftCallback : DraftCallback() {
        /**
         * The title typed; a note without one (and none typed) takes the composer's sample title
         * (its first line), else the untitled title.
         */
        override fun getMetaInfo(metaInfo: MetaInfo) {
            if (cachedTitle != null || !metaInfo.hasTitle()) {
                val sample = if (cachedTitle == null && this@NewNoteFragment::composer.isInitialized) composer.getSampleTitle() else null
                metaInfo.setTitle(cachedTitle ?: sample)
            }
            onDraftBound(metaInfo)
        }

        override fun getSourceENMLUri(): Uri? = pendingContent?.let { Uri.fromFile(it) }

        override fun getResources(): List<DraftResource>? =
            if (this@NewNoteFragment::composer.isInitialized) composer.getInlineResources() else null

        override fun getTags(): List<String>? = null

        override fun onSaveFinish(error: String?, noteGuid: String?, conflictingSave: Boolean) {
            if (error != null) {
                LOG.error("note not saved: $error", null)
            } else if (conflictingSave && noteGuid != null) {
                setGuid(noteGuid)
            }
            if (error == null) {
                onAfterSave()
            }
        }
    }

    /** The draft's meta info is filled for a save (title set): a subclass adds its own data to it. */
    open fun onDraftBound(metaInfo: MetaInfo?) {}

    /** A save of the draft has finished without error. */
    open fun onAfterSave() {}

    // ---- SingleNoteFragment's contract ----

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ViewGroup =
        inflateContentView(inflater, container, savedInstanceState)

    /** The note is gone (deleted or moved away): the editor closes. */
    override fun onHelperMissing() {
        LOG.error("onHelperMissing(): note " + getNoteGuid() + " not found", null)
        finishActivity()
    }

    override fun onNotebookPicked() {
        isDirty = true
        refreshHeader()
    }

    override fun initDataFromHelper(helper: NotesHelper) {
        if (cachedTitle == null) {
            cachedTitle = helper.getTitle(0)
        }
    }

    /** The editor verifies that it still holds the note's lock. */
    override val lockStatusType: LockStatusType
        get() = LockStatusType.VERIFY

    override fun onDecryptCancelled(passwordEdit: EditText) {
        passwordEdit.setText("")
    }

    override val enmlTooLongDialogId: Int
        get() = 325

    /** The over-quota dialog that showQuotaNotice shows: SingleNoteFragment's createOverQuotaDialog(). */
    override val quotaDialogId: Int
        get() = 3421

    /** The encrypted span whose password dialog (3410) is open; set by the editor's span click. */
    @JvmField
    protected var decryptionRequest: DecryptionRequest? = null

    override fun buildDialog(dialogId: Int, titleId: Int): Dialog? = when (dialogId) {
        quotaDialogId -> createOverQuotaDialog()
        3410 -> createDecryptDialog(decryptionRequest?.hint)
        else -> super.buildDialog(dialogId, titleId)
    }

    /** The header's info button opens the note's details. */
    override fun onInfoClicked() {
        showNoteInfo()
    }

    override val analyticsKey: String
        get() = "note"

    /**
     * Calls back the composer's listener, which the composer gets from createComposerListener().
     */
    open class ComposerListener(private val fragment: NewNoteFragment<*>) {
        /** True when the note's content differs from the saved draft. */
        open fun isContentChanged(): Boolean = fragment.isDirty

        open fun onAttachmentClicked(attachment: Attachment, openByDefaultEnabled: Boolean): Boolean {
            fragment.attachment = attachment
            fragment.viewAttachment(attachment, true, openByDefaultEnabled)
            return true
        }

        fun onAttachmentClicked(attachment: Attachment): Boolean = onAttachmentClicked(attachment, false)

        /**
         * A link in the note was tapped (payload: its href as label, its title as value, the
         * editor's options for it as attachments, id and text): with options the user picks one,
         * which goes back through callback; without, the link opens.
         */
        open fun onMediaClicked(payload: NotePayload, callback: RichTextComposer.ActionCallback) {
            val options = payload.attachments
            if (options.isEmpty()) {
                try {
                    fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(payload.label)))
                } catch (e: ActivityNotFoundException) {
                    LOG.error("onMediaClicked(): nothing handles ${payload.label}", e)
                    ToastUtils.show(R.string.no_app_found, Toast.LENGTH_LONG, 0)
                }
                return
            }
            androidx.appcompat.app.AlertDialog.Builder(fragment.requireContext())
                .setTitle(payload.value ?: payload.label)
                .setItems(options.map { it.value }.toTypedArray()) { _, which -> callback.onOptionSelected(options[which].name) }
                .show()
        }

        /**
         * An encrypted span (start..end of the block's text) was tapped: its cipher text is kept as
         * the fragment's decryption request and the password dialog (3410) opens.
         */
        open fun onEncryptedSpanClicked(block: com.evernote.note.composer.richtext.Views.RichTextBlock,
                                        clickedSpan: com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan, start: Int, end: Int) {
            fragment.decryptionRequest = DecryptionRequest(clickedSpan.mEncryptedText, clickedSpan.mCipher, clickedSpan.mHint)
            fragment.betterShowDialog(3410)
        }

        open fun onChecklistEnabled() {
            fragment.refreshToolbar()
        }

        open fun onChecklistDisabled() {
            fragment.refreshToolbar()
        }
    }

    /** Answer of an initialisation step that succeeded. */
    fun interface SuccessCallback {
        fun onSuccess()
    }

    /**
     * A step of the note's initialisation: call() runs off the main thread and returns whether the
     * note may be shown; onReady() then runs on the main thread.
     */
    abstract class InitTask(private val owner: NewNoteFragment<*>) : Callable<Boolean> {
        abstract fun onReady()

        /** Runs call() and, when it gave true and the fragment still stands, onReady() on the main thread. */
        fun start() {
            Thread {
                val ok = try {
                    call()
                } catch (e: Exception) {
                    LOG.error("InitTask failed", e)
                    false
                } finally {
                    owner.mInitLatch.countDown()
                }
                if (ok) {
                    owner.mHandler.post {
                        if (owner.isAttachedToActivity) {
                            onReady()
                        }
                    }
                }
            }.start()
        }
    }

    /**
     * The same as InitTask for steps that live with the fragment: initNote() returns Boolean.TRUE
     * when the note may be shown, and onReady() follows on the main thread.
     */
    abstract inner class InitCallback {
        @Throws(Exception::class)
        abstract fun initNote(): Any?

        protected abstract fun onReady()

        fun start() {
            Thread {
                val result = try {
                    initNote()
                } catch (e: Exception) {
                    LOG.error("initNote failed", e)
                    false
                } finally {
                    mInitLatch.countDown()
                }
                if (result == true) {
                    mHandler.post {
                        if (isAttachedToActivity) {
                            onReady()
                        }
                    }
                }
            }.start()
        }
    }
}
