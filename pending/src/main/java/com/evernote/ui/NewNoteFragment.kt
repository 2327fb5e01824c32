package com.evernote.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import broadcast.ContentClass
import com.balysv.materialmenu.MaterialMenuDrawable
import com.evernote.client.Account2
import com.evernote.ui.note.CeNoteFragment
import com.obnevio.peltelio.note.PelteLioFragment
import content.ContentUtils
import com.evernote.client.tracker.Tracker
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftSaver
import com.evernote.note.composer.richtext.RichTextComposer
import com.evernote.ui.helper.AttachmentExportAdapter
import com.evernote.ui.note.SingleNoteFragment
import com.evernote.shared.engine.notes.lock.status.LockStatusType
import com.evernote.ui.helper.NoteListCursor as NotesHelper
import logging2.Logger2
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
    }

    /** The editor view; set when the content view is inflated. */
    lateinit var composer: T

    /** The composer, or null before the content view exists. */
    val richTextComposer: T?
        get() = if (this::composer.isInitialized) composer else null

    /** The draft that stores the edited note; guarded by draftLock. */
    @JvmField
    var draft: DraftSaver? = null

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

    /** The title as last typed, before it is saved. */
    @JvmField
    var cachedTitle: String? = null

    /** True once the title or the content changed since the last save. */
    @JvmField
    var isDirty = false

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

    /**
     * Shows the "please wait" progress dialog while the operation named by dialogId (such as
     * 3386 replace attachment, 3408 refresh, 3415 share) runs; hideProgressDialog2 closes it.
     */
    fun showProgressDialog2(dialogId: Int) {
        LOG.debug("showProgressDialog2(): $dialogId")
        showProgress()
    }

    fun hideProgressDialog2() {
        dismissProgressDialog()
    }

    // ---- Attachment sizes ----

    open fun addNoteAttachmentSize2(id: String?, length: Long) {
        totalAttachmentSize += length
        if (id != null && id.startsWith("text/")) {
            textAttachmentSize += length
        }
    }

    open fun minusNoteAttachmentSize2(guid: String?, size: Long) {
        totalAttachmentSize = maxOf(0L, totalAttachmentSize - size)
        if (guid != null && guid.startsWith("text/")) {
            textAttachmentSize = maxOf(0L, textAttachmentSize - size)
        }
    }

    open fun getTotalAttachmentSize(): Long = totalAttachmentSize

    open fun getTextAttachmentSize(): Long = textAttachmentSize

    // ---- Waiting for the note ----

    /** Blocks (off the main thread) until initialisation has finished. */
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

    // ---- Layout ----

    @androidx.annotation.LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun getMenuResId(): Int

    open fun getMenuResourceId(): Int = getMenuResId()

    open fun inflateContentView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): ViewGroup {
        return inflater.inflate(getLayoutId(), group, false) as ViewGroup
    }

    open fun getContentView(): View? = view

    abstract fun getIconDrawable(): Drawable

    abstract fun refreshContent()

    abstract fun refreshToolbar()

    abstract fun postWhenReady(runnable: Runnable)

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
            setTitle2(title)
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

    open fun canEditNote(): Boolean = !mIsReadOnlyNote && !isReadOnly()

    open fun getLinkedNotebookGuid(): String? = linkedNotebookGuid

    open fun isVisibleToUser(): Boolean = isResumed && userVisibleHint

    open fun isRequestCodeSupported(requestCode: Int): Boolean = false

    open fun handleIntent2(intent: Intent?): Boolean = setPendingIntent(intent)

    open fun onKeyDown2(keyCode: Int, event: KeyEvent?): Boolean = false

    open fun createComposerListener(): ComposerListener = ComposerListener()

    open fun createEditLockDialog(): Dialog? = null

    open fun onSyncBroadcast(context: Context?, intent: Intent): Boolean = handleIntent3(context, intent)

    open fun addSyncIntentActions(intentFilter: IntentFilter) {
        configureSyncIntentFilter(intentFilter)
    }

    open fun viewAttachment2(attachment: Attachment, showActionBar: Boolean, forceLockUpdate: Boolean) {
        this.attachment = attachment
        val uri = attachment.getUri() ?: return
        viewAttachment3(uri, attachment.mMime)
    }

    open fun viewAttachment3(uri: Uri, mimeType: String) {
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(intent)
    }

    open fun addAttachmentSimple(attachment: Attachment, withPreview: Boolean) {
        viewAttachment2(attachment, withPreview, false)
    }

    open fun removeAttachment(attachment: Attachment) {
        minusNoteAttachmentSize2(attachment.mMime, attachment.mLength)
        isDirty = true
    }

    open fun mergeDraftResources(list: ArrayList<Attachment>, list2: ArrayList<AttachmentExportAdapter.AttachmentItem>) {
        val saved = draft?.getResources(false) ?: return
        for (resource in saved) {
            if (list.none { it.mResourceHash.contentEquals(resource.mResourceHash) }) {
                list.add(resource)
                list2.add(AttachmentExportAdapter.AttachmentItem(resource.getUri().toString(), resource.mLength.toInt(), false))
            }
        }
    }

    open fun handleMenuItem2(item: MenuItem?): Boolean = item != null && onOptionsItemSelected(item)

    open fun prepareMenuItem(menu: Menu, menuItem: MenuItem) {
        prepareOptionItem(menu, menuItem)
    }

    open fun getMenuIcon2(): MaterialMenuDrawable.IconState =
        if (canEditNote() && hasUnsavedChanges()) MaterialMenuDrawable.IconState.CHECK else MaterialMenuDrawable.IconState.ARROW

    open fun onCancelDecryptDialog(text: EditText) {
        onDecryptCancelled(text)
    }

    /** Hooks the editors fill in; the base has nothing to do at these points. */
    open fun onEditorReady() {}

    open fun onEditingStateChanged(enabled: Boolean) {}

    open fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {}

    open fun dismissTooltip() {}

    open fun enableEditorToolbar() {
        refreshToolbar()
    }

    open fun applyEditorBackground() {}

    open fun updateBanners() {
        showQuotaNoticeIfNeeded(getAccount().getInfo())
    }

    /** Shows the note's content once the composer is ready for it. */
    open fun showNoteWhenReady() {
        postWhenReady(Runnable { refreshContent() })
    }

    open fun refreshNoteView() {
        showNoteWhenReady()
    }

    /** Opens the notebook picker; the answer comes back to onActivityResult as request 8. */
    open fun showNotebookPicker() {
        val intent = Intent(mActivity, NotebookPickerActivity::class.java)
        intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false)
        handleFragmentAction(this, intent, 8, null)
    }

    /** The share entrance of the note. */
    open fun onNoteShareClicked2() {
        onNotebookPickedFlow()
    }

    /** Whether a file may be attached: only while the note can be edited and a file was given. */
    open fun attachUri(fileUri: Uri?, fileName: String?): Boolean = fileUri != null && canEditNote()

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

    open fun exitEditMode2() {
        onEditingStateChanged(false)
    }

    open fun onEditModeChanged(editMode: Boolean) {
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

    open fun onSaveTriggered() {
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

    open fun onLayoutReady() {}

    open fun focusComposer() {
        composer.requestFocus()
    }

    open fun scrollToTop() {
        composer.scrollTo(0, 0)
    }

    /** Called once the note lock could not be taken because another editor holds it. */
    open fun handleAlreadyLocked2() {
        betterShowDialog(3378)
    }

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

    override val analyticsKey: String
        get() = "note"

    /**
     * Calls back the composer's listener, which the composer gets from createComposerListener().
     */
    open inner class ComposerListener {
        /** True when the note's content differs from the saved draft. */
        open fun isContentChanged(): Boolean = isDirty

        open fun onAttachmentClicked(attachment: Attachment, openByDefaultEnabled: Boolean): Boolean {
            this@NewNoteFragment.attachment = attachment
            viewAttachment2(attachment, true, openByDefaultEnabled)
            return true
        }

        fun onAttachmentClicked(attachment: Attachment): Boolean = onAttachmentClicked(attachment, false)

        open fun onChecklistEnabled() {
            refreshToolbar()
        }

        open fun onChecklistDisabled() {
            refreshToolbar()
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
