package com.evernote.note.composer.richtext

import android.net.Uri
import android.os.AsyncTask
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.annotation.Nullable
import callback.ResultCallback
import com.evernote.Evernote
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ContentChangedCeEvent
import com.evernote.client.AccountSession
import com.evernote.client.BaseSession
import com.evernote.client.EvernoteService
import com.evernote.client.tracker.Tracker
import com.evernote.help.PromoPreferences
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.AttachmentCollection
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.note.composer.richtext.ce.CeCommandDialog
import com.evernote.note.composer.richtext.ce.CeEditor
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.evernote.note.composer.richtext.ce.CeWebView
import com.evernote.note.composer.richtext.ce.FakeScrollbar
import com.evernote.note.composer.richtext.ce.UndoRedoController
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.AttributeMap
import com.evernote.util.CrashReporter
import com.evernote.util.DisplayUtil
import com.evernote.util.KeyboardUtils
import com.evernote.util.KeyboardVisibilityDetector
import com.evernote.util.TabletUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.main.activity.MainActivity
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import com.obnevio.note.composer.richtext.ce.event.CeEventRouter
import com.obnevio.note.composer.richtext.ce.event.RichTextComposerHandle
import com.obnevio.noteReview.vm.NoteReviewViewModel
import com.obnevio.peltelio.note.PelteLioFragment
import display.ScreenUtils
import io.reactivex.Completable
import io.reactivex.functions.Action
import io.reactivex.internal.operators.completable.CompletableFromAction
import io.reactivex.plugins.RxJavaPlugins
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import logging3.Timber as AppLogger
import network.HttpClientFactory
import org.json.JSONException
import org.json.JSONObject

open class RichTextComposerCe : RichTextComposer<CeNoteFragment>, CeEditor, CeCommandDialog.CeCommandCallback,
    KeyboardVisibilityDetector.KeyboardStateListener, RichTextComposerHandle, CeJavascriptBridge.EditorCallbacks {

    @JvmField
    var charsWithoutSpaces = 0

    @JvmField
    var paragraphCount = 0

    @JvmField
    var lineCount = 0

    @JvmField
    var wordCount = 0

    @JvmField
    var charsWithSpaces = 0

    private var booleanCallback: ResultCallback<Boolean>? = null

    @Nullable
    @JvmField
    var bridge: CeJavascriptBridge? = null

    @JvmField
    protected var editorContainer: ViewGroup? = null

    @JvmField
    var fakeScrollbar: FakeScrollbar? = null

    @JvmField
    var keyListener: View.OnKeyListener? = null

    @Nullable
    @JvmField
    var webView: CeWebView? = null

    private var containerView: ViewGroup? = null

    private var attachmentEditRef: String? = null

    private var focusChangeListener: ViewTreeObserver.OnGlobalFocusChangeListener? = null

    @JvmField
    protected var editorController: AccountManager2? = null

    @JvmField
    protected var showKeyboardOnResume = true

    private var lastUpdateTime: Long = 0L

    @JvmField
    protected var isLoaded = false

    @JvmField
    var activeIndex = -1

    @JvmField
    var commandPending = false

    @JvmField
    var attachments = AttachmentCollection()

    @JvmField
    var pendingAttachments = AttachmentCollection()

    private var isEmpty = true

    @JvmField
    protected var selection: String? = null

    @JvmField
    protected var lastSelection: String? = null

    @JvmField
    protected var pendingCount = AtomicInteger()

    private var isSaving = false

    /**
     * Shows the soft keyboard for the web view only while the view exists; a late run after
     * teardown does nothing.
     */
    private var refreshRunnable: Runnable = Runnable {
        if (!isViewCreated()) {
            return@Runnable
        }
        this.renderer.showSoftInput(this.webView, 1)
    }

    private var downloadSubjects = HashMap<String, io.reactivex.subjects.PublishSubject<Float>>()

    private var lastActionTime: Long = 0L

    protected val jsBridgeHelper: UndoRedoController

    @JvmField
    val commandDispatcher: CeCommandDispatcher

    @JvmField
    val eventHandler: CeEventRouter

    companion object {
        @JvmField
        val DEFAULT_VALUE: Int

        @JvmField
        protected val LOG: AppLogger

        @JvmField
        protected val commandTypes: Array<CeCommand>

        @JvmField
        protected val editActionButtons: Array<CeCommand>

        @JvmField
        protected val stateChangeCommands: Array<CeCommand>
    }

    public override fun onInsertInk() {
        openInkEditor(null)
    }

    @Throws(JSONException::class)
    fun decryptNote(jsonObject: JSONObject) {
        val mdAttrs = AttributeMap.create()
        mdAttrs.put("id", jsonObject.getString("id"))
        mdAttrs.put("rev", jsonObject.optString("rev", ""))

        fragment.requestDecryption(mdAttrs.build(), jsonObject.getString("cipherText"),
            jsonObject.getString("hint"), jsonObject.getString("cipher"))
    }

    fun downloadResource(attachment: Attachment, forceOpen: Boolean) {
        if (attachment is AttachmentCe && fragment is PelteLioFragment) {
            try {
                // Path segment 3 is used as the note guid and segment 5 as the resource hash,
                // matched below against lower(hex(hash)). A shorter URI throws here; the catch
                // logs it and the attachment is still opened.
                val noteId = attachment.uri.pathSegments[3]
                val resId = attachment.uri.pathSegments[5]

                val accountInfo: AccountSession = EvernoteService.getSession(Evernote.getAppContext(),
                    fragment.account.info())

                // Session order: a linked notebook uses its own session. Otherwise a shared-note
                // key is tried, then a public note URL, and the account session is used when
                // neither exists.
                val session: BaseSession = when {
                    fragment.isLinkedNotebook() -> {
                        accountInfo.getLinkedNotebookSessionWithNote(Evernote.getAppContext(), noteId)
                    }
                    else -> {
                        // shared or public note
                        val sinc = fragment.account.singleNoteShareClient()
                        val shareKey = sinc.getSharedNote(noteId)
                        if (shareKey != null) {
                            accountInfo.getSingleSession(shareKey.url, shareKey.guid)
                        } else {
                            val publicNote = sinc.getPublicNoteUrl(noteId)
                            if (publicNote != null) {
                                accountInfo.getSingleSessionForPublicNote(publicNote)
                            } else {
                                accountInfo
                            }
                        }
                    }
                }

                val resTable: Uri
                val mdProjection: Array<String>

                // Both branches use the same projection and differ only in the table, so column 1
                // is always "guid".
                when {
                    fragment.isLinkedNotebook() -> {
                        resTable = ProviderContract.NoteResourcesTable.CONTENT_URI
                        mdProjection = arrayOf("cached", "guid", "dirty", "mime")
                    }
                    else -> {
                        resTable = ProviderContract.ResourcesTable.CONTENT_URI
                        mdProjection = arrayOf("cached", "guid", "dirty", "mime")
                    }
                }

                val mdSelectionArgs = arrayOf(noteId, resId)

                val resCursor = fragment.account.provider().query(
                    resTable,
                    mdProjection, "note_guid=? AND lower(hex(hash)) =?", mdSelectionArgs, null)

                // With no matching resource row, the note guid stands in as the file id for the
                // resource URL.
                val fileId = if (resCursor != null && resCursor.moveToFirst()) {
                    resCursor.getString(1)
                } else {
                    noteId
                }

                val cbUrl = session.getNoteResourceURL(fileId)

                AppLogger.d { "downloadResource()::" + cbUrl + ", " + HttpClientFactory.getClientInfo() }

                // Registered before the download starts, so the listener can find the entry for
                // cbUrl when progress or completion arrives.
                registerDownload(cbUrl, attachment)
                HttpClientFactory.download(
                    Uri.parse(cbUrl),
                    AttachmentDownloadListener(this, attachment, cbUrl))
            } catch (e: Exception) {
                LOG.error(e.toString(), null)
            }
        }

        // Runs for every attachment, including non-CE ones and ones whose download setup failed
        // above.
        attachmentHelper.open(attachment, forceOpen)
    }

    public override fun onEditAttachment(attachment: Attachment) {
        if (activity is MainActivity) {
            // In MainActivity on a tablet or large screen in landscape, editing goes through the
            // fragment's edit intent instead of the ink editor. It returns before the tracking
            // event and inkHelper.
            if ((TabletUtils.isTablet() || TabletUtils.isLargeScreen()) &&
                ScreenUtils.isLandscape(activity)) {
                val noteFragment: NewNoteFragment? = this.fragment
                if (noteFragment != null) {
                    val intent = (noteFragment as CeNoteFragment).buildEditIntent()
                    intent.putExtra("intent_param_pad_land_edit_click", true)
                    fragment.startIntentForResult(intent, -1)
                    return
                }
            }
        }

        Tracker.trackEvent("note", "note_editor_action", "edit_ink", 0L)

        inkHelper.prepareEdit()
        openInkEditor(attachment)
    }

    public override fun pasteAsSource(text: String): Completable {
        val action = Action {
            commandDispatcher.pastePlain(text)
        }
        // Nothing is pasted until the Completable is subscribed. onAssembly applies any registered
        // RxJava assembly hooks.
        return RxJavaPlugins.onAssembly(CompletableFromAction(action))
    }

    fun dragTextToNote(text: String): Boolean {
        if (!hasBridge()) {
            return false
        }

        Tracker.trackEvent("text_drag",
            "drag_to_note_suc", "", null)

        val argsMap = AttributeMap.create()
        argsMap.put("value", text)
        argsMap.putOption("mode", "simple")

        val command = CeJavascriptCommand.CommandBuilder(CeCommand.PASTE)
        command.setArguments(argsMap.build())
        bridge!!.execute(command, true, null)

        return true
    }

    fun handleCeEvent(event: CeEvent) {
        this.eventHandler.dispatch(event)
    }

    protected fun sendCommandTracked(ceCommand: CeCommand, trackLabel: String) {
        val builder = CeJavascriptCommand.CommandBuilder(ceCommand)
        if (hasBridge()) {
            Tracker.trackEvent("note", "note_editor_action", trackLabel, 0L)
            bridge!!.execute(builder, true, null)
        }
    }

    fun pastePlainText() {
        if (!hasBridge()) {
            return
        }
        Tracker.trackEvent("note", "note_editor_action", "paste_simple", 0L)

        val clipboardManager = DisplayUtil.getClipboardManager(hostContext)
        if (!clipboardManager.hasPrimaryClip()) {
            return
        }

        val clipItem = clipboardManager.primaryClip!!.getItemAt(0)
        val argsMap = AttributeMap.create()
        argsMap.put("value", clipItem.text)
        argsMap.putOption("mode", "simple")

        val command = CeJavascriptCommand.CommandBuilder(CeCommand.PASTE)
        command.setArguments(argsMap.build())
        bridge!!.execute(command, true, null)
    }

    protected fun sendCommandWithData(ceCommand: CeCommand, trackLabel: String, data: String) {
        PromoPreferences.markFeatureUsed(hostContext, data)
        sendCommandTracked(ceCommand, trackLabel)
    }

    public override fun onViewBound(viewsRichTextBlock: Views.RichTextBlock, isFocused: Boolean) {
        inkHelper.refresh()
    }

    fun redo(): Boolean {
        if (!hasBridge()) {
            return false
        }

        val command = CeCommand.REDO
        sendCommandTracked(command, "redo")
        // After a redo there is always something to undo, so undo is enabled at once. Redo
        // availability comes from the editor's boolean result.
        jsBridgeHelper.setUndoEnabled(true)

        bridge!!.executeForBoolean(CeJavascriptCommand.CommandBuilder(command), true, object : ResultCallback<Any?> {
            override fun accept(data: Any?) {
                // The result is cast directly, so a null or non-boolean reply throws inside the
                // callback.
                jsBridgeHelper.setRedoEnabled(data as Boolean)
                fragment.refreshUndoRedoState()

                if (isPelteLioMode()) {
                    // Marks the next content change as caused by this redo, so onContentChanged
                    // does not reset the undo/redo flags.
                    isSaving = true
                }
            }
        })
        return true
    }

    fun onContentChanged(data: ContentChangedCeEvent?) {
        // Content-change events that arrive less than 1000 ms after lastUpdateTime are dropped
        // entirely when throttling is on, so none of the dirty, undo or empty-state updates below
        // run for them.
        if (System.currentTimeMillis() - lastUpdateTime < 1000L && shouldThrottleContentChanges()) {
            LOG.debug("onContentChanged: ignored !!", null)
            return
        }

        LOG.debug("onContentChanged(): Starting...", null)
        if (fragment is CeNoteFragment && (fragment as CeNoteFragment).isReadOnly()) {
            LOG.debug("onContentChanged(): Abort for readonly note.", null)
            return
        }

        // Read before setDirty so the non-super-note branch can tell the first edit apart from
        // later ones; undo is enabled and refreshed only on the clean-to-dirty transition.
        val wasDirty = isDirty
        setDirty(true, false)
        if (isPelteLioMode()) {
            // `or` is used instead of `||` so that both setters always run; the fragment refreshes
            // only when either call returns true. isSaving is set by the undo/redo callbacks, so
            // the change that an undo or redo itself causes leaves their flags alone.
            if (!isSaving && (jsBridgeHelper.setUndoEnabled(true) or jsBridgeHelper.setRedoEnabled(false))) {
                fragment?.refreshUndoRedoState()
            }
            // isSaving covers one content change only and is cleared here whether or not it was
            // set.
            isSaving = false
        } else if (!wasDirty) {
            jsBridgeHelper.setUndoEnabled(true)
            fragment?.refreshUndoRedoState()
        }

        if (data != null) {
            try {
                // If reading the event fails, isEmpty keeps its previous value.
                isEmpty = data.isEmpty()
            } catch (e: Exception) {
            }
        }

        LOG.debug("onContentChanged(): done!", null)

        if (isPelteLioMode()) {
            // In super-note mode every accepted content change also requests CREATE_TEMPLATE, and
            // the result goes to JsonCallback.
            bridge!!.executeForResult(CeJavascriptCommand.CommandBuilder(CeCommand.CREATE_TEMPLATE), true, JsonCallback(this))
        }
    }

    public override fun removeAttachment(attachment: Attachment) {
        LOG.debug("removeAttachment()::" + attachment.uri, null)
        // The pending edit reference is used for the delete and then cleared, so it applies to one
        // operation only.
        attachments.remove(sendAttachmentCommand(attachment, "delete", attachmentEditRef, null), attachmentEditRef)
        attachmentEditRef = null
    }

    fun findHighlight(text: String, callback: ResultCallback<String>) {
        FindHighlightTask(this, text, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    fun resetReadingProgress() {
        updateReadingProgress(0)
    }

    fun insertSimpleText() {
        if (!hasBridge()) {
            return
        }

        bridge!!.execute(
            CeJavascriptCommand.CommandBuilder(CeCommand.SIMPLE_TEXT),
            true, null)
    }

    fun onFocusChanged(focused: Boolean, showKeyboard: Boolean) {
        // The focus callback is notified even when the note directory is shown and the rest is
        // skipped.
        booleanCallback?.accept(focused)

        if (fragment.isNoteDirectoryShown()) {
            LOG.debug("onFocusChanged(): note dir is show!", null)
            return
        }

        if (focused) {
            LOG.debug("onFocusChanged(): startEditing", null)
            fragment.startEditing()
        }

        if (showKeyboard && !keyboardShown) {
            LOG.debug("onFocusChanged(): show keyboard!", null)
            // The keyboard is forced when showKeyboardOnResume is set, or when there is no
            // fragment, or when the fragment does not suppress it.
            if (showKeyboardOnResume || fragment == null || !(fragment as CeNoteFragment).shouldSuppressKeyboard()) {
                KeyboardUtils.showKeyboard(activity, activity.currentFocus)
            }
        }
    }

    fun updateCount(runnable: Runnable?) {
        if (!hasBridge()) {
            return
        }

        LOG.debug("updateCount(): " + CrashReporter.getStackTraceText(5), null)
        bridge!!.executeForString(
            CeJavascriptCommand.CommandBuilder(
                CeCommand.COUNT), true, object : ResultCallback<Any?> {
                override fun accept(data: Any?) {
                    try {
                        // A null reply parses as "{}". Keys missing from the reply leave the
                        // previous counts unchanged.
                        val json = JSONObject(data as String? ?: "{}")
                        LOG.debug("updateCount() Got count from CE: $json", null)

                        if (json.has("words")) {
                            wordCount = json.getInt("words")
                        }

                        if (json.has("charsWithSpaces")) {
                            charsWithSpaces = json.getInt("charsWithSpaces")
                        }

                        if (json.has("charsWithoutSpaces")) {
                            charsWithoutSpaces = json.getInt("charsWithoutSpaces")
                        }

                        if (json.has("lines")) {
                            lineCount = json.getInt("lines")
                        }

                        if (json.has("paragraphs")) {
                            paragraphCount = json.getInt("paragraphs")
                        }

                        runnable?.run()
                    } catch (e: Exception) {
                        LOG.error("Can't parse count returned by CE", e)
                        // The runnable also runs when parsing fails, so callers always continue,
                        // possibly with stale counts.
                        runnable?.run()
                    }
                }
            }
        )
    }

    public override fun findAttachmentByUri(uri: Uri): Attachment? {
        try {
            for (resource in this.attachments) {
                if (uri == resource.uri) {
                    return Attachment(context, resource, 0, resource.mFileName, resource.mMime, resource.mLength, null)
                }
            }

            // A pending attachment matched by URI becomes the first committed attachment with the
            // same hash. It keeps the pending file name, MIME type and length. With no hash match,
            // null is returned.
            for (resource2 in this.pendingAttachments) {
                if (uri == resource2.uri) {
                    val attachmentHash = resource2.getHashHex()
                    val attachmentsWithHash = this.attachments.findByHash(attachmentHash)
                    if (attachmentsWithHash != null) {
                        return Attachment(context, attachmentsWithHash[0], 0, resource2.mFileName, resource2.mMime, resource2.mLength, null)
                    }
                }
            }
        } catch (e: IOException) {
            // Creation failure shows a generic error toast and falls through to return null.
            LOG.error("Failed to create Attachment", e)
            ToastUtils.show(R.string.unknown_error, 1, 0)
        }

        return null
    }

    public override fun findAttachmentByFileName(name: String): Attachment? {
        try {
            for (resource in this.attachments) {
                if (name == resource.mFileName) {
                    return Attachment(context, resource, 0, resource.mFileName, resource.mMime, resource.mLength, null)
                }
            }
        } catch (e: IOException) {
            LOG.error("Failed to create Attachment", e)
            ToastUtils.show(R.string.unknown_error, 1, 0)
        }

        return null
    }

    override fun replaceAttachment(
        attachment: Attachment,
        attachmentNew: Attachment
    ): Boolean {
        LOG.debug("replaceAttachment()::" + attachmentNew.uri, null)
        val hexString = com.clj.fastble.utils.EvernoteUtils.bytesToHex(attachment.mResourceHash)

        // The reference to replace is chosen this way. With no edit reference, it is null and
        // nothing changes. If the edit reference's hash matches the old attachment, that reference
        // is used. Otherwise the first attachment with the old hash is used, but only when it is
        // an AttachmentCe.
        val ceReference =
            if (attachmentEditRef != null) {
                if (hexString != attachments.getHash(attachmentEditRef)) {
                    val compareAttachments = attachments.findByHash(hexString)
                    if (compareAttachments != null && compareAttachments.size > 0) {
                        // Reference the first attachment with a matching hash.
                        val compareAttachment = attachments.findByHash(hexString)[0]
                        if (compareAttachment is AttachmentCe) {
                            compareAttachment.mCeReference
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                } else {
                    attachmentEditRef
                }
            } else {
                null
            }

        if (ceReference != null) {
            // The new attachment is stored under the reference returned by the "update" command
            // before the old hash entry is removed.
            attachments.put(attachmentNew, sendAttachmentCommand(attachmentNew, "update",
                ceReference,
                null))

            attachments.remove(hexString, ceReference)
            return true
        }

        return false
    }

    fun undo(): Boolean {
        if (!hasBridge()) {
            return false
        }

        val command = CeCommand.UNDO
        sendCommandTracked(command, "undo")
        // After an undo there is always something to redo; undo availability comes from the
        // editor's reply.
        jsBridgeHelper.setRedoEnabled(true)

        bridge!!.executeForBoolean(CeJavascriptCommand.CommandBuilder(command), true, object : ResultCallback<Any?> {
            override fun accept(any: Any?) {
                jsBridgeHelper.setUndoEnabled(any as Boolean)
                fragment.refreshUndoRedoState()

                if (isPelteLioMode()) {
                    // Same purpose as in redo: the next content change keeps the flags this undo
                    // set.
                    isSaving = true
                }
            }
        })
        return true
    }

    fun updateHeading(jsonObject: JSONObject) {
        fragment.updateHeading(jsonObject)
    }

    fun updateMargin() {
        // Margins are not sent while a command is pending, before the view exists or without a
        // bridge.
        if (!commandPending &&
            isViewCreated() &&
            hasBridge()) {

            if (fragment is PelteLioFragment && !(fragment as CeNoteFragment).canUpdateMargin()) {
                return
            }

            val argsMap = AttributeMap.create()
            argsMap.put("note", AttributeMap.of("top", topMargin()))
            val marginCommand = CeJavascriptCommand.CommandBuilder(CeCommand.MARGIN)
            marginCommand.setArguments(argsMap.build())
            bridge!!.execute(marginCommand, true, null)

            // When supported, SETMARGIN is sent as well, with the same top-margin arguments as
            // MARGIN.
            if (supportsSetMargin()) {
                val setMarginCommand = CeJavascriptCommand.CommandBuilder(CeCommand.SETMARGIN)
                setMarginCommand.setArguments(argsMap.build())
                bridge!!.execute(setMarginCommand, true, null)
            }
        }
    }

    public override fun onContentLoaded() {
        if (!isViewCreated() || !hasBridge()) {
            return
        }

        updateState(7)
        LOG.debug("requestRTCFocusOnContentLoaded(): RTE_FOCUS " +
                "Content loaded! selection:" + selection + " " + CrashReporter.getStackTraceText(5), null)

        fragment.startEditing()
        webView!!.requestFocus()

        var jsonObject: JSONObject? = null

        // In super-note mode a saved lastSelection takes priority and is used once, then cleared.
        // Otherwise the current selection is used. Focus is requested even when both are null.
        val pendingSelection = lastSelection
        if (isPelteLioMode() && pendingSelection != null) {
            jsonObject = AttributeMap.of("selection", pendingSelection)
            lastSelection = null
        }
        if (jsonObject == null) {
            val currentSelection = selection
            if (currentSelection != null) {
                jsonObject = AttributeMap.of("selection", currentSelection)
            }
        }
        requestEditorFocus(jsonObject, false, true, null)
    }

    fun setEditorText(s: String) {
        editorController!!.update(s)
    }

    fun onCreateDocResult(jSONObject: JSONObject) {
        fragment.dismissProgressDialog()
        try {
            // getString throws when "error" is absent. The failure toast therefore shows only when
            // the result has an error key, and the empty catch is the success path.
            jSONObject.getString("error")
            Toast.makeText(activity, R.string.creating_doc_failure, Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
        }
    }

    protected fun recordReadingProgress(progress: Float, duration: Int) {
        if (noteGuid() == null) {
            return
        }
        NoteReviewViewModel.saveReadingProgress(noteGuid()!!, progress, duration)
    }

    public override fun onEditorReady() {
        super.onEditorReady()

        if (!hasBridge()) {
            return
        }
        val command = CeJavascriptCommand.CommandBuilder(CeCommand.RTE_CONTENT)
        // Once the editor is ready, its content is first set to an empty string.
        command.setArguments(AttributeMap.of("content", ""))
        bridge!!.execute(command, true, null)
    }
}
