package com.evernote.note.composer.richtext

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.widget.FrameLayout
import androidx.annotation.UiThread
import com.evernote.AppPrefs
import com.evernote.android.ce.EditorController
import com.evernote.android.ce.EditorMode
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.CreateTemplateCeEvent
import com.evernote.android.firebase.PlayServicesChecker
import com.evernote.client.Account2
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.AttachmentCollection
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.ce.CeCommandDialog
import com.evernote.note.composer.richtext.ce.CeEditor
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CommandBuilder
import com.evernote.note.composer.richtext.ce.CeWebView
import com.evernote.ui.helper.DraftResourceQueries
import com.evernote.ui.note.CeNoteFragment
import com.evernote.ui.note.history.VersionDetailFragment
import com.evernote.util.AccountUtils
import com.evernote.util.CrashReporter
import com.evernote.util.JsonBuilder
import com.evernote.util.SelectionSource
import com.obnevio.R
import com.obnevio.note.composer.richtext.editor.AttachmentWaveQueue
import com.obnevio.note.composer.richtext.ce.event.RichTextComposerHandle
import com.obnevio.peltelio.note.PelteLioFragment
import enml.EnmlSnippetParser
import androidx.core.util.Consumer
import logging2.Logger2
import java.io.IOException
import java.io.StringReader
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

open class RichTextComposerCe : RichTextComposer<CeNoteFragment>(),
        CeEditor,
        CeCommandDialog.CeCommandCallback,
        SelectionSource.ContentListener,
        RichTextComposerHandle,
        CeJavascriptBridge.EditorCallbacks {

    /** Serializes editor events into messages for the bridge */
    lateinit var eventParser: CeJavascriptEventParser

    lateinit var ceLoader: EditorController

    lateinit var firebase: PlayServicesChecker

    private var booleanCallback: Consumer<Boolean>? = null

    protected var initLatch: CountDownLatch? = null

    private var customViewContainer: FrameLayout? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null

    var bridge: CeJavascriptBridge? = null
    var webView: CeWebView? = null

    private var attachmentEditRef: String? = null

    private var focusChangeListener: ViewTreeObserver.OnGlobalFocusChangeListener? = null

    protected var showKeyboardOnResume = true

    private var lastUpdateTime = 0L

    /**
     * Declared as HashSet, but the LinkedHashSet keeps insertion order.
     */
    var draftResources: HashSet<DraftResource> = LinkedHashSet()

    var contentLoadingState = 1

    var selectedIndex = -1

    var attachments = AttachmentCollection()

    var pendingAttachments = AttachmentCollection()

    @JvmField
    protected var selection: String? = null

    /**
     * The selection which is immediately previous to the current one.
     */
    protected var lastSelection: String? = null

    protected var pendingCount = AtomicInteger()

    private var bridgeShutdown = false

    private var disposables = io.reactivex.disposables.CompositeDisposable()

    private val refreshRunnable: Runnable = object : Runnable {
        override fun run() {
            // Does nothing after the bridge has shut down; stopShowKeyboard removes any pending
            // run of this.
            if (!isWebViewAvailable()) {
                return
            }

            webController.showSoftKeyboard(webView, 1)
        }
    }

    private var lastEventTime: Long = 0

    protected lateinit var editorType: EditorMode

    private var attachmentWaveQueue: AttachmentWaveQueue? = null

    fun checkPelteLio() {
        val pelteLio = fragment is PelteLioFragment
    }

    override fun reload() {
        if (isBridgeAvailable()) {
            // The bridge is reset only when it is available; the editor is reloaded either way.
            bridge!!.reset()
        }
        // Clears the selection before reloading so that the fresh editor page does not try to
        // restore a selection from the previous document.
        setSelection(null)
        loadEditor()
    }

    /**
     * Builds a map of attachments keyed by their hash
     */
    @Throws(IOException::class)
    protected fun buildAttachmentMap3(draftResources: List<DraftResource>?): Map<String, Attachment> {
        val map: MutableMap<String, Attachment> = HashMap()
        // Null input gives an empty map rather than an exception.
        if (draftResources == null) {
            return map
        }

        for (dr in draftResources) {
            logger.info("buildAttachmentMap()::uri=" + dr.uri, null)
            val r = Attachment(account, 0, null, dr, false)
            // Attachments are keyed by content hash. A later resource with the same hash replaces
            // the earlier one, and the replacement is only logged.
            if (map.put(r.hashHex, r) != null) {
                logger.warn("Duplicate attachment " + dr.uri, null)
            }
        }
        return map
    }

    val isSavedInAccount: Boolean
        get() {
            try {
                val uiHelper = fragment.account.uiHelper()
                return uiHelper.hasNote(getNoteGuid())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

    override fun onPause2() {
        val prevShowKeyboard = showKeyboardOnResume
        if (fragment.mActivity != null) {
            // `&&` binds tighter than `||`: the flag stays true if it was true and content is
            // loaded. Otherwise it becomes true only when the web view has focus, the fragment is
            // visible, a soft or hardware keyboard is present and the note is synced.
            showKeyboardOnResume = (prevShowKeyboard && isContentLoaded
                    || webView != null
                    && webView!!.hasFocus()
                    && fragment.isVisibleToUser
                    && (fragment.mActivity.isSoftKeyboardVisible
                    || hasHardwareKeyboard()) && fragment.isSynced)
            logger.debug("onPause(): " + (webView != null && webView!!.hasFocus())
                    + " && " + (fragment.isVisibleToUser) + " && ("
                    + (fragment.mActivity.isSoftKeyboardVisible) + " || "
                    + (hasHardwareKeyboard()) + ") && " + fragment.isSynced
                    + " resulting with mShowKeyboardOnResume:" + prevShowKeyboard + "->"
                    + showKeyboardOnResume, null)
        }

        // save current selection
        initLatch = CountDownLatch(1)
        if (isBridgeAvailable()) {
            bridge!!.queryCommandValue2(CommandBuilder(CeCommand.STATS), false,
                    Consumer<String> { stats ->
                        updateStats2(stats, false)
                        if (isUnoNote()) {
                            // Only Uno notes copy the current selection into lastSelection here.
                            // Other editors keep whatever lastSelection already held.
                            lastSelection = selection
                        }
                        logger.debug("******* onPause(): processed stats! " + selection, null)
                        initLatch!!.countDown()
                    })
        }
    }

    @Throws(IOException::class)
    protected fun loadResources(account: Account2, uri: String?, premium: Boolean): List<DraftResource>? {
        // Any failure, including a converter or query error, is turned into a null result. Callers
        // must treat null as "no resources".
        try {
            val procFilePath = DraftResourceConverter(premium, account)
            return DraftResourceQueries.queryDraftResources(account, uri, premium, procFilePath)
        } catch (e: Exception) {
            return null
        }
    }

    val isContentLoaded: Boolean
        get() = fragment != null && fragment.isOutlineNote || contentLoadingState == 7

    @Throws(IOException::class)
    protected fun loadResourcesFromContent(account: Account2, content: String?, uri: String?, premium: Boolean): List<DraftResource>? {
        // The content is scanned for resource hashes only, and resources are then looked up by
        // those hashes. Any parse or query error returns null.
        try {
            val `is` = StringReader(content)
            val parser = EnmlSnippetParser()
            val hashes = parser.parseHashes(`is`)
            val procFilePath = ContentDraftResourceConverter(premium, account)
            return DraftResourceQueries.queryDraftResourcesByHashes(account, uri, premium, hashes, procFilePath)
        } catch (e: Exception) {
            return null
        }
    }

    fun stopShowKeyboard() {
        logger.debug("stopShowKeyboard()", null)
        uiHandler.removeCallbacks(refreshRunnable)
    }

    override fun onRestoreInstanceState2(savedInstanceState: Bundle) {
        logger.debug("****** onRestoreInstanceState()", null)

        // restore state
        attachmentEditRef = savedInstanceState.getString("SI_ATTACHMENT_EDITING")
        // Restored attachments go into pendingAttachments keyed by hash rather than into
        // `attachments`. Any previous pending entries are cleared first.
        val attachments = savedInstanceState.getParcelableArrayList<Attachment>("SI_ATTACHMENTS")
        pendingAttachments.clear()
        if (attachments != null) {
            for (at in attachments) {
                pendingAttachments.add(at, at.hashHex)
            }
        }
        setSelection(savedInstanceState.getString("SI_SELECTION", null))
        lastSelection = savedInstanceState.getString("SI_LAST_SELECTION", null)
        super.onRestoreInstanceState2(savedInstanceState)
        // Assigned after the superclass restore, so this value replaces anything set there. A
        // missing key yields false.
        showKeyboardOnResume = savedInstanceState.getBoolean("SI_SHOW_KEYBOARD_ON_RESUME")
        logger.debug("****** onRestoreInstanceState() restored selection" + selection + " / showKeyboard:"
                + showKeyboardOnResume, null)
    }

    /**
     * Sends the cancel-editing command to the editor.
     */
    fun cancelEditing(callback: Consumer<Int>?) {
        // Without a bridge the callback is never invoked.
        if (!isBridgeAvailable()) {
            return
        }
        bridge!!.execCommand2(CommandBuilder(CeCommand.CANCEL_EDITING), true, CancelEditingCallback(callback))
    }

    val isPelteLio: Boolean?
        get() = fragment is PelteLioFragment

    override fun onResume2() {
        logger.debug("onResume(): mShowKeyboardOnResume:" + showKeyboardOnResume
                + " onContentLoaded:" + isContentLoaded, null)
        val settings: WebSettings? = if (webView != null) webView!!.settings else null
        // textZoom is a percentage, so a preference value of 50 gives 100%. It is applied before
        // the early returns, so read-only, unsynced and ink cases still get the zoom.
        settings?.textZoom = AppPrefs.overrideNoteBodySize.value() + 50
        if (fragment is VersionDetailFragment || fragment != null && fragment.isReadOnly()) {
            return
        }
        if (fragment == null || !fragment.isSynced) {
            return
        }
        if (fragment.shouldShowNewUserEditPrompt()) {
            return
        }
        if (fragment.isInkEnabled) {
            return
        }

        if (isContentLoaded) {
            // Request focus
            restoreEditorFocus2()
        }
    }

    fun clearWebViewFocus() {
        // Focus and the keyboard are cleared only while both the view and the bridge are usable.
        if (isWebViewAvailable() && isBridgeAvailable()) {
            webView!!.clearFocus()
            webView!!.hideKeyboard()
        }
    }

    fun isUnoNote(): Boolean = editorType.isUno

    @UiThread
    fun switchLoadingState(state: Int) {
        // Applies the change immediately, with no delay and no dialog argument.
        switchContentLoadingState2(state, 0L, 0)
    }

    override fun createDriveLink(title: String?, mimeType: String?) {
        if (!isBridgeAvailable()) return

        val cmd = CommandBuilder(CeCommand.CREATE_NEW_DRIVE_LINK)
        val builder = JsonBuilder.create()
        builder.put("title", title)
        builder.put("mimeType", mimeType)
        cmd.setData(builder.build())
        bridge!!.execCommand2(cmd, true, null)
    }

    override fun notifyContentChanged() {
        if (isBridgeAvailable()) {
            bridge!!.execCommand2(CommandBuilder(CeCommand.RTE_CHANGES), true, null)
        }
    }

    fun createSummary(summary: String?) {
        if (isBridgeAvailable()) {
            val cmd: CommandBuilder = CommandBuilder(CeCommand.CREATE_SUMMARY)
            cmd.setData(summary)
            bridge!!.execCommand2(cmd, false, null)
        }
    }

    protected fun isWebViewAvailable(): Boolean {
        // Becomes false once the bridge has been shut down, even while the view object still
        // exists.
        return webView != null && !bridgeShutdown
    }

    /**
     * Moves the content loading state machine; a positive delay posts the change
     * to the UI handler instead of applying it now.
     */
    @UiThread
    fun switchContentLoadingState2(state: Int, delayMillis: Long, arg1: Int) {
        // A positive delay only posts message 101 and returns; the rejection rules below are
        // applied only when a change is made immediately, not when it is scheduled.
        if (delayMillis > 0L) {
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(
                    101, arg1, 0, androidx.constraintlayout.core.parser.a_2.h(state)), delayMillis)
            return
        }

        // the finished state is final, and an error state may only move on to finished
        if (contentLoadingState == 7 ||
                contentLoadingState == state ||
                contentLoadingState == 6 && state != 7) {
            logger.debug("switchContentLoadingState(): REJECTED: switching loading state from "
                    + androidx.constraintlayout.core.parser.a_2.h(contentLoadingState) + " to "
                    + androidx.constraintlayout.core.parser.a_2.h(state), null)
            return
        }

        logger.debug("switchContentLoadingState(): switching loading state from "
                + androidx.constraintlayout.core.parser.a_2.h(contentLoadingState) + " to "
                + androidx.constraintlayout.core.parser.a_2.h(state), null)

        when (state) {
            2 -> {
                // Starts a 30000 ms timer that moves to state 4 with dialog 3441 unless state 6 or
                // 7 clears message 101 first.
                switchContentLoadingState2(4, 30000L, 3441)
            }
            3 -> {
                if (!fragment.betterHasDialogsShowing()) {
                    if (arg1 == 0) {
                        fragment.showProgressDialog2(3386)
                    } else {
                        fragment.showProgressDialog2(arg1)
                    }
                }
            }
            4 -> {
                fragment.hideProgressDialog2()
                activity.betterShowDialog(arg1)
            }
            5 -> {
                switchLoadingState(3)
                // Shows progress right away and schedules the error state after 60000 ms. Reaching
                // state 7 before then removes the pending message, so the error is never shown.
                switchContentLoadingState2(6, 60000L, R.string.webview_wtf)
            }
            6 -> {
                // Drops any pending delayed transition so that no later timer reopens a dialog
                // over the error.
                uiHandler.removeMessages(101)
                fragment.hideProgressDialog2()
                fragment.betterRemoveDialog(3441)
                fragment.showErrorMessage(resources.getString(arg1), false)
                logger.debug("Note Content Loading: Error dialog shown (timeout)", null)
            }
            7 -> {
                fragment.betterRemoveDialog(3387)
                fragment.betterRemoveDialog(3441)
                fragment.hideProgressDialog2()
                // Cancels any pending delayed transition; because state 7 is final, later
                // immediate changes are rejected anyway.
                uiHandler.removeMessages(101)
                fragment.openLinkFromIntent()
            }
            else -> {
            }
        }
        // The state is recorded after its side effects. For state 5 the nested call first sets it
        // to 3, and this line then overwrites it with 5.
        contentLoadingState = state
    }

    override fun createClickListener(): View.OnClickListener {
        return View.OnClickListener { v: View ->
            clickTracker.trackClick(v)
            val id = v.id
            try {
                when (id) {
                    R.id.bold -> {
                        toggleFormat(CeCommand.BOLD, "bold")
                    }

                    R.id.italic -> {
                        toggleFormat(CeCommand.ITALIC, "italic")
                    }

                    R.id.highlight -> {
                        toggleFormat(CeCommand.HIGHLIGHT, "highlighter")
                    }

                    R.id.strikethrough -> {
                        toggleFormat(CeCommand.STRIKETHROUGH, "strikethrough")
                    }

                    R.id.underline -> {
                        toggleFormat(CeCommand.UNDERLINE, "underline")
                    }

                    R.id.horizontal_rule -> {
                        toggleFormat(CeCommand.INSERT_HORIZONTAL_RULE, "horizontal_rule")
                    }

                    R.id.superscript -> {
                        toggleFormat(CeCommand.SUPERSCRIPT, "superscript")
                    }

                    R.id.subscript -> {
                        toggleFormat(CeCommand.SUBSCRIPT, "subscript")
                    }

                    R.id.numbered_bullet -> {
                        toggleListFormat(CeCommand.INSERT_ORDERED_LIST, "numbered_list", "fd_markup_list")
                    }

                    R.id.bullet -> {
                        toggleListFormat(CeCommand.INSERT_UNORDERED_LIST, "bulleted_list", "fd_markup_list")
                    }

                    R.id.checkbox -> {
                        toggleListFormat(CeCommand.INSERT_TODO, "checkbox", "fd_markup_list")
                        // Refreshes stats after toggling a checkbox list.
                        updateStats4()
                    }

                    R.id.indent_left -> {
                        toggleListFormat(CeCommand.OUTDENT, "indent_left", "fd_sublists")
                    }

                    R.id.indent_right -> {
                        toggleListFormat(CeCommand.INDENT, "indent_right", "fd_sublists")
                    }

                    R.id.paste_simple -> {
                        pasteSimple()
                    }

                    R.id.simplify_formatting -> {
                        simplifyFormatting()
                    }

                    R.id.attach -> {
                        fragment.startDraftSave()
                    }
                }
            } catch (e: Exception) {
                logger.error("mBtnClickListener()::Error=", e)
                CrashReporter.reportException(e)
            }
        }
    }

    override fun onSaveInstanceState2(save: Bundle?) {
        logger.debug("****** onSaveInstanceState()", null)
        save!!.putParcelableArrayList("SI_ATTACHMENTS",
                ArrayList(attachments.values()))
        save.putString("SI_ATTACHMENT_EDITING", attachmentEditRef)
        save.putBoolean("in_ink", inInk)
        save.putBoolean("SI_SHOW_KEYBOARD_ON_RESUME", showKeyboardOnResume)

        // Wait for selection to be retrieved
        try {
            val latch = initLatch
            // Waits at most one second for the stats callback from onPause2 so that `selection` is
            // current. On timeout the possibly stale value is saved.
            if (latch != null && latch.await(1L, TimeUnit.SECONDS)) {
                logger.debug("****** onSaveInstanceState(): retrieved new selection!", null)
            } else {
                logger.warn("****** onSaveInstanceState(): failed to wait for new selection",
                        null)
            }
        } catch (e: Exception) {
            logger.error("****** onSaveInstanceState(): failed to wait for new selection", e)
        }

        // Fall back to the last known selection while the keyboard is expected back
        if (showKeyboardOnResume) {
            // A null current selection falls back to the previous one only when the keyboard is
            // expected back on resume.
            save.putString("SI_SELECTION", selection ?: lastSelection)
        } else {
            save.putString("SI_SELECTION", selection)
        }
        save.putString("SI_LAST_SELECTION", lastSelection)
        logger.debug("****** onSaveInstanceState(): mShowKeyboardOnResume:"
                + showKeyboardOnResume
                + " selection "
                + selection
                + "/" + lastSelection, null)
        super.onSaveInstanceState2(save)
    }

    fun createTemplate() {
        if (!isBridgeAvailable()) return
        val cmd: CommandBuilder = CommandBuilder(CeCommand.CREATE_TEMPLATE)
        val parser = eventParser
        fragment.buildTitleInfo()
        // An empty or missing title is sent as null.
        val title = if (fragment.buildTitleInfo().title != null && !fragment.buildTitleInfo().title.isEmpty())
            fragment.buildTitleInfo().title else null
        val contentChanged = fragment.isContentChanged
        val json = parser.toMessage(CreateTemplateCeEvent(title, contentChanged))
        cmd.setRawData(json)
        bridge!!.execCommand2(cmd, true, null)
    }

    fun loadEditor() {
        if (!isWebViewAvailable()) {
            logger.error("loadCe editor WebViewAvailable : false", null)
            return
        }
        if (webView != null) {
            // A feature flag picks the loader; otherwise the editor page is loaded directly from
            // the editor type's file URL.
            if (AccountUtils.features().isEditorLoaderEnabled()) {
                ceLoader.loadEditor(editorType, webView!!)
            } else {
                logger.error("loadCe editor loadUrl :" + editorType.fileUrl, null)
                webView!!.loadUrl(editorType.fileUrl)
            }
        } else {
            logger.error("loadCe editor WebViewAvailable : false", null)
        }
    }

    companion object {
        protected val logger = Logger2.warning(RichTextComposerCe::class.java)
        protected val commandTypes: Array<CeCommand> = CeCommand.values()
    }
}
