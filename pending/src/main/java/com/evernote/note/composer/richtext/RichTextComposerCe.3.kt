package com.evernote.note.composer.richtext

import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import androidx.annotation.Keep
import androidx.annotation.WorkerThread
import com.evernote.Evernote
import com.evernote.android.ce.EditorMode
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.client.EvernoteService
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.AttachmentCollection
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.note.composer.richtext.ce.CeCommandDialog
import com.evernote.note.composer.richtext.ce.CeEditor
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CommandBuilder
import com.evernote.note.composer.richtext.ce.CeWebView
import com.evernote.preferences.DebugPrefs
import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.AccountUtils
import com.evernote.util.AppDataUtils
import com.evernote.util.AttributeMap
import com.evernote.util.CrashReporter
import com.evernote.util.KeyboardVisibilityDetector
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.R
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.note.composer.richtext.ce.event.CeEventRouter
import com.obnevio.note.composer.richtext.ce.event.RichTextComposerHandle
import com.obnevio.peltelio.note.AIMediaNoteFragment
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.peltelio.outline.ui.MindMapBlockEditorFragment
import com.obnevio.task.util.NetworkUtil
import com.obnevio.utils.DarkModeUtils
import http.HttpClientFactory
import ink.InkBlock
import io.reactivex.internal.operators.completable.CompletableFromAction
import logging2.Logger2
import reporting.CrashLog
import app.note.cursor.AttachmentState
import signature.InkSignature
import java.io.File
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

open class RichTextComposerCe : RichTextComposer<CeNoteFragment>(),
    CeEditor,
    CeCommandDialog.CeCommandCallback,
    KeyboardVisibilityDetector.KeyboardStateListener,
    RichTextComposerHandle,
    CeJavascriptBridge.EditorCallbacks {
    /**
     * Gson fills this class by reflection in getEnmlFromCe, so it and its fields must survive
     * shrinking. A failed read yields an instance with success false and null strings.
     */
    @Keep
    class ContentFromCe {
        @com.google.gson.annotations.SerializedName("success")
        @JvmField
        var success = false

        @com.google.gson.annotations.SerializedName("value")
        @JvmField
        var enml: String? = null

        @com.google.gson.annotations.SerializedName("yDoc")
        @JvmField
        var yDoc: String? = null

        @com.google.gson.annotations.SerializedName("commentYDoc")
        @JvmField
        var commentYDoc: String? = null

        /**
         * In offline mode only the default identity string is printed, so the note content and
         * documents stay out of logs.
         */
        override fun toString(): String {
            return if (Evernote.isOfflineMode()) super.toString() else "ContentFromCe{" +
                    "success=" + success +
                    ", enml='" + enml + '\'' +
                    ", yDoc='" + yDoc + '\'' +
                    ", commentYDoc='" + commentYDoc + '\'' +
                    '}'
        }
    }

    /**
     * Whether the keyboard should be shown when editor focus is restored.
     */
    protected var showKeyboardOnResume = true

    internal var commandPending = false

    companion object {

        @JvmField
        protected val logger: Logger2 = Logger2.getLogger(RichTextComposerCe::class.java.simpleName)

        /**
         * Maps a 0..1 reading position onto the scrollable height. For example, a range of 3000
         * and a height of 1000 leave 2000 scrollable pixels, so progress 0.5 scrolls to 1000.
         */
        @JvmStatic
        fun scrollToProgress(editor: RichTextComposerCe,
                             progress: Float,
                             retries: Int) {
            var didScroll = false
            val webView = editor.webView
            if (editor.isWebViewAvailable() && webView != null) {
                // Constrain range for the progress value from 0 to 1
                val cappedProgress = max(0f, min(1f, progress))
                // The scrollable distance is the content height minus the visible height. It is 0
                // while the content fits or has not been laid out, and then no scroll is
                // attempted.
                val scrollRange = webView!!.computeVerticalScrollRange() - webView.height
                Logger2.logDebug("scrollToByProgress scrollRange: $scrollRange")
                Logger2.logDebug("scrollToByProgress progress :$cappedProgress")
                if (scrollRange != 0) {
                    val scrollOffset = (scrollRange * cappedProgress)
                    webView.scrollTo(0, scrollOffset.toInt())
                    didScroll = true
                }
            }
            // If the view was unavailable or had nothing to scroll, another attempt is scheduled
            // with the retry count raised by one.
            if (!didScroll) {
                Logger2.logDebug("tryScrollToProgress tryScrollToProgress $progress")
                editor.restoreReadingProgress(retries + 1)
            }
        }

        /**
         * Scrolls the web view to the given offset, retrying until it is reached.
         */
        @JvmStatic
        fun scrollToOffset(editor: RichTextComposerCe,
                           offset: Int,
                           retries: Int) {
            val webView = editor.webView ?: return
            Logger2.logDebug("tryScrollToOffset mFakeScrollbar.getOffset()$offset")
            Logger2.logDebug("tryScrollToOffset mFakeScrollbar.getOffset()" + webView
                    .scrollY + " targe ragnge " + webView.computeVerticalScrollRange())
            // A position within 50 pixels of the target counts as reached and ends the retries.
            // Otherwise every call schedules another attempt, even when the web view is
            // unavailable.
            if (abs(webView.scrollY - offset) < 50) {
                Logger2.logDebug("tryScrollToOffset reached")
            } else {
                if (editor.isWebViewAvailable()) {
                    editor.webView?.let {
                        it.scrollTo(0, offset)
                        editor.saveScrollState()
                    }
                }

                // Try again
                editor.tryScrollToOffset(offset, retries + 1)
            }
        }

        /**
         * A draft copy under "draft/" takes precedence over the note directory copy. Any failure,
         * such as no active account, reports the resource as unloaded.
         */
        @JvmStatic
        fun getDraftLoadState(guid: String?,
                              inBusiness: Boolean,
                              resourceRef: String?): AttachmentState {
            return try {
                val fileHelper =
                    AccountUtils.accountManager()!!.getAccount()!!.getNoteFileHelper()
                val route = fileHelper.getNoteDirectory(guid, inBusiness, true)
                var dataName = fileHelper.getResourceFileName(resourceRef)
                if (File("$route/draft/$dataName").exists()) {
                    dataName = "$route/draft/$dataName"
                } else {
                    dataName = "$route/$dataName"
                }
                if (File(dataName).exists()) AttachmentState.loaded else AttachmentState.unloaded
            } catch (e: Exception) {
                AttachmentState.unloaded
            }
        }

        @JvmStatic
        fun showSearchResults(editor: RichTextComposerCe,
                              data: String,
                              attributes: AttributeMap,
                              type: String) {
            // The "items" boxes are drawn as image highlights and then sent to the editor. Earlier
            // highlights are cleared first, and the box at "index" is selected. Malformed JSON is
            // only logged, and nothing is sent.
            try {
                val typeJson = JSONObject(type)
                val dataJson = JSONObject(data)
                val boxes = dataJson.getJSONArray("items")
                val parameters = AttributeMap.create()
                parameters.put("clearFirst", true)
                parameters.put("boxes", boxes)
                parameters.put("selectedBoxIndex", dataJson.getInt("index"))
                editor.applyImageHighlights(attributes, typeJson, boxes)
                val command = CommandBuilder(CeCommand.ACCENTUATE)
                command.setData(parameters)
                editor.bridge!!.execCommand(command, true, null)
            } catch (e: JSONException) {
                logger.error("Can't parse returned search results", e)
            }
        }

        /**
         * Attached PelteLioFragment editors use PASTE and all others use RTE_INSERT_TEXT. A
         * payload that is not a JSON object falls back to being sent as a plain string.
         */
        @JvmStatic
        fun insertText(editor: RichTextComposerCe) {
            var command = CeCommand.RTE_INSERT_TEXT
            if (editor.fragment != null && editor.fragment!!.isAttachedToActivity() && editor.fragment is PelteLioFragment) {
                command = CeCommand.PASTE
            }
            val cmd = CommandBuilder(command)
            try {
                val payload = JSONObject(" ")
                cmd.setData(payload)
            } catch (e: Exception) {
                cmd.setData(" ")
            }

            editor.bridge!!.execCommand(cmd, true, null)
        }

        /**
         * Each pending download is keyed by its payload. The subject is completed once and then
         * removed. An unknown payload is ignored.
         */
        @JvmStatic
        internal fun completeResourceDownload(editor: RichTextComposerCe,
                                              payload: String) {
            val subject = editor.downloadSubjects[payload]
            Logger2.logDebug("downloadResource():: complete $payload",
                    ", " + HttpClientFactory.describeState())
            if (subject != null) {
                subject.onComplete()
                editor.downloadSubjects.remove(payload)
            }
        }

        /**
         * Full-screen web content is hosted in a new container, and the callback is kept for
         * hiding it later. The container is attached to the decor view only when the context is an
         * Activity. Failures are logged and not rethrown.
         */
        @JvmStatic
        internal fun showCustomView(editor: RichTextComposerCe, view: View,
                                    callback: WebChromeClient.CustomViewCallback) {
            try {
                if (editor.customViewContainer != null) {
                    logger.info("when call show but fullscreen view has exist!", null)
                    callback.onCustomViewHidden()
                }
                editor.customViewContainer = FrameLayout(editor.context)
                editor.customViewCallback = callback
                editor.customViewContainer!!.addView(view)
                val context = editor.context
                if (context is Activity) {
                    val decorView = context.window.decorView as ViewGroup
                    editor.webView!!.systemUiVisibility = 7686
                    decorView.addView(editor.customViewContainer)
                }
            } catch (e: Exception) {
                Logger2.logError(e, "show webview custom exception:$e")
            }
        }
    }

    private var focusChangeListener: ViewTreeObserver.OnGlobalFocusChangeListener? = null

    protected var focusDepth = 0

    protected var editorType: EditorMode? = null
    protected lateinit var draft: MetaInfo

    @JvmField
    var bridge: CeJavascriptBridge? = null

    @JvmField
    var webView: CeWebView? = null
    internal lateinit var eventHandler: CeEventRouter

    internal lateinit var eventParser: CeJavascriptEventParser
    protected var selection: String? = null

    @JvmField
    var attachments = AttachmentCollection()
    protected var pendingCount = AtomicInteger()

    @JvmField
    var savedScrollY = 0

    @JvmField
    var savedScrollRange = 0

    private var customViewContainer: FrameLayout? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    private var attachmentEditRef: String? = null
    private var focusRunnable: Runnable? = null
    private var isContentEmpty = true
    private var editorSwitchListener: RichTextComposer.EditorSwitchListener? = null
    private val downloadSubjects = HashMap<String, io.reactivex.subjects.PublishSubject<Float>>()

    /** When true, the bridge is treated as unavailable. */
    private var bridgeShutdown = false

    /**
     * Reads the note content from the editor, resubmitting with the crypt info when the
     * editor asks for it.
     */
    @WorkerThread
    private fun getEnmlFromCe(params: AttributeMap): ContentFromCe {
        // Every failure path returns this empty result rather than throwing. The caller must check
        // success before using enml or the documents.
        var content = ContentFromCe()
        if (!isBridgeAvailable) {
            try {
                CrashLog.log("getEnmlFromCE::bridge not available, returning empty")
                CrashReporter.reportException(IllegalStateException("getEnmlFromCE::bridge not available, returning empty"))
            } catch (ignored: Throwable) {
            }
            return content
        }
        try {
            // This blocks until the editor answers, so it must not run on the main thread.
            val result = bridge!!.queryCommandValueSynchronous(CeCommand.RTE_CONTENT, params.build(), -1L)
            if (result == null) {
                logger.error("getEnmlFromCE::Failed enml got null ", null)
                return content
            }
            try {
                logger.info("getEnmlFromCE:: result length " + result.length, null)
                // Parsing with JSONObject first means a response that is not a JSON object raises
                // JSONException and reaches the handler below.
                val json = JSONObject(result)
                content = Gson().fromJson(result, ContentFromCe::class.java)
                if (content.success) {
                    return content
                }
                // An unsuccessful answer must carry cryptInfo. Anything else is treated as a
                // malformed response.
                if (!json.has("cryptInfo")) {
                    throw JSONException("Unexpected JSON structure")
                }
                val cryptInfo = json.get("cryptInfo") as JSONArray
                // The crypt info is stored on the fragment and then added to the params. The
                // request repeats with it until the editor reports success or stops returning
                // cryptInfo.
                fragment!!.cryptInfoHandler.setCryptInfo(cryptInfo)
                params.put("cryptInfo", cryptInfo)
                return getEnmlFromCe(params)
            } catch (e: JSONException) {
                logger.error("getEnmlFromCE::Failed to parse CE response: $result", e)
                try {
                    CrashLog.log("getEnmlFromCE::Failed to parse CE response: " + e.message)
                } catch (ignored: Throwable) {
                }
                CrashReporter.reportException(e)
                return content
            }
        } catch (e: IllegalStateException) {
            logger.error("getEnmlFromCE::Bridge was shutdown during call!", e)
            try {
                CrashLog.log("getEnmlFromCE::Bridge was shutdown during call!")
            } catch (ignored: Throwable) {
            }
            CrashReporter.reportException(e)
            return content
        } catch (e: InterruptedException) {
            logger.error("getEnmlFromCE::queryCommandValueSynchronous was interrupted!", e)
            try {
                CrashLog.log("getEnmlFromCE::queryCommandValueSynchronous was interrupted!")
            } catch (ignored: Throwable) {
            }
            CrashReporter.reportException(e)
            return content
        }
    }

    /**
     * Does nothing without an available bridge, and the callback is then never invoked.
     */
    internal fun requestResources(fromCe: Boolean,
                                  callback: qb.a_2<String>) {
        if (!isBridgeAvailable) {
            return
        }
        bridge!!.queryCommandValue(CommandBuilder(CeCommand.RESOURCES), fromCe, RichTextLoadConsumer(this, fromCe, callback))
    }

    /**
     * Asks the editor to take focus.
     *
     * @param command Optional data sent with the focus command
     * @param rte Whether to use the RTE focus command
     * @param callback Receives the result of the focus command
     */
    private fun requestRTEFocus(command: JSONObject?,
                                immediately: Boolean,
                                rte: Boolean,
                                callback: qb.a_2<Int?>?) {
        val cmd = CommandBuilder(when (rte) {
            true -> CeCommand.RTE_FOCUS
            else -> CeCommand.FOCUS
        })

        if (command != null) {
            cmd.setData(command)
        }

        // pendingCount counts focus commands still awaiting the editor's answer. Each increment
        // here is matched by the decrement in the callback.
        logger.debug("requestRTEFocus(): INCREMENT to " + pendingCount.incrementAndGet(), null)

        bridge!!.execCommand(cmd, immediately, object : qb.a_2<Int?> {
            override fun accept(integer: Int?) {
                logger.debug("requestRTEFocus(): DECREMENT to " + pendingCount.decrementAndGet(), null)
                callback?.accept(integer)
            }
        })
    }

    /**
     * Returns null when the network is unavailable or the NoteStore call fails, so callers must
     * treat null as "no data".
     */
    private fun getSharedNoteCyriLinAppData(): String? {
        var result: String? = null
        try {
            if (NetworkUtil.isAvailable()) {
                val session = EvernoteService.getSession(Evernote.getAppContext(), fragment!!.getAccount().getInfo())
                result = session.getSyncConnection().getNoteStore()
                    .getNoteApplicationDataEntry(session.getAuthenticationToken(), getNoteGuid(), "obnevio.marker")
                com.google.firebase.d_2.d("getSharedNoteCyriLinAppData from NoteStore =$result")
            }
        } catch (e: Exception) {
            com.google.firebase.d_2.c("getSharedNoteCyriLinAppData error", e)
        }
        return result
    }

    /**
     * Returns the resource hash that identifies the attachment in the editor, or an empty string
     * when the bridge is unavailable and nothing was sent.
     */
    private fun handleAttachment(attachment: Attachment, action: String?, ref: String?, afterRef: String?): String {
        logger.debug("handleAttachment() $action ref=$ref", null)
        if (!isBridgeAvailable) {
            logger.error("handleAttachment() returned null because bridge is not available", null)
            return ""
        }
        val hash = com.clj.fastble.utils.EvernoteUtils.bytesToHex(attachment.mResourceHash)
        val params = buildAttachmentParams(attachment, hash, fragment!!.isLinkedNotebook())
        params.put("action", action)
        // PelteLioFragment attachments are announced as already loaded and uploading.
        if (fragment is PelteLioFragment) {
            params.put("state", AttachmentState.loaded.toString())
            params.put("metaexist", true)
            params.put("uploadstate", "uploading")
        }
        if (!TextUtils.isEmpty(attachment.getEnmlContent())) {
            params.put("enml", attachment.getEnmlContent())
        }
        val thumbnailBase64 = attachment.thumbnailBase64
        if (thumbnailBase64 != null) {
            params.put("baseUrl", thumbnailBase64)
        }
        // With no reference and no current selection, the editor is focused at the bottom first,
        // so the attachment lands at the end of the note.
        if (ref != null) {
            params.put("reference", ref)
        } else if (selection == null) {
            logger.debug("handleAttachment(): RTE_FOCUS " + CrashReporter.getStackTraceText(5), null)
            requestEditorFocus(AttributeMap.of("pos", "bottom"))
        }
        // afterRef is only passed on when it names an attachment already in this collection, so an
        // unknown anchor is dropped.
        if (afterRef != null && attachments.find(afterRef) != null) {
            params.put("afterRef", afterRef)
            logger.debug("replaceAttachment():: added afterRef $afterRef", null)
        }
        val command = CommandBuilder(CeCommand.RESOURCES)
        // The resources command takes an array, so the single attachment is wrapped in a
        // one-element array.
        command.setData(JSONArray().put(params.toJson()))
        bridge!!.execCommand(command, false, object : qb.a_2<Int?> {
            override fun accept(integer: Int?) {
                logger.debug("Attachment added as a resource to CE", null)
                AttachmentAddedThread(this).start()
            }
        })
        return hash
    }

    /**
     * Returns null after showing an error toast when the ink file cannot be read, so callers must
     * handle null.
     */
    private fun createInkAttachment(block: InkBlock): AttachmentCe? {
        var attachment: AttachmentCe? = null
        try {
            attachment = AttachmentCe(context, block.uri, 11, null, block.mime, -1L, null, block.title)
            attachment.mCeReference = block.reference
            attachment.mInkSignature = InkSignature.compute(context, attachment.getUri(), attachment.mMime)
            attachment.mAppData = AppDataUtils.defaultAppData()
        } catch (e: IOException) {
            logger.error("Failed to create Attachment", e)
            ToastUtils.show(R.string.unknown_error, 1, 0)
        }
        return attachment
    }

    open fun isAiMediaNote(): Boolean {
        return fragment is AIMediaNoteFragment
    }

    /**
     * The bridge counts as unavailable once bridgeShutdown is set, even while the instance is
     * still non-null.
     */
    protected open val isBridgeAvailable: Boolean
        get() = bridge != null && !bridgeShutdown

    open fun restoreEditorFocusIfNecessary() {
        if (showKeyboardOnResume) {
            logger.debug("restoreEditorFocusIfNecessary(): CE had focus, show Keyboard", null)
            restoreEditorFocus()
        }
    }

    /**
     * The insertion is deferred and runs only when the returned completable is subscribed. Text
     * that parses as a JSON object is sent as structured data, and anything else as a plain
     * string.
     */
    override fun pasteText(text: String): io.reactivex.Completable {
        val action = object : io.reactivex.functions.Action {
            override fun run() {
                // A debug-only 3 second delay for exercising slow inserts.
                if (DebugPrefs.DELAY_TEXT_INSERT.isEnabled()) {
                    SystemClock.sleep(3000L)
                }
                var command = CeCommand.RTE_INSERT_TEXT
                val current = fragment
                if (current != null && current.isAttachedToActivity() && fragment is PelteLioFragment) {
                    command = CeCommand.PASTE
                }
                val cmd = CommandBuilder(command)
                try {
                    cmd.setData(JSONObject(text))
                } catch (e: Exception) {
                    cmd.setData(text)
                }
                bridge!!.execCommand(cmd, true, null)
            }
        }
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(CompletableFromAction(action))
    }

    /**
     * Only these four modes count as modern, and a null editorType does not.
     */
    open fun isModernEditor(): Boolean {
        val mode = editorType
        return mode == EditorMode.CE_PESO || mode == EditorMode.AI_MEDIA
                || mode == EditorMode.CE_UNO || mode == EditorMode.CE_UNO_DOWNLOAD_LATEST
    }

    open fun restoreInkState(view: View, bundle: Bundle) {
        if (bundle.getBoolean("in_ink", false)) {
            openInkEditor(view, null, true)
        }
    }

    /**
     * Template creation needs all four: non-empty content, the toolbar allowing it, an existing
     * note, and the Uno editor.
     */
    open fun isCreateTemplateEnabled(): Boolean {
        Log.d("isCreateTEmplateEnabled",
            "isCreateTemplateEnabled() mIsEmpty is:" + isContentEmpty +
                    " mCreateTemplateEnabled is:" + eventHandler.getToolbarState().isCreateTemplateEnabled() +
                    " isNewNote is:" + fragment!!.isNewNote() +
                    " isUno is:" + isUno())
        return !isContentEmpty && eventHandler.getToolbarState().isCreateTemplateEnabled() && !fragment!!.isNewNote() && isUno()
    }

    /**
     * The content is sent only when the returned completable is subscribed. The callback receives
     * the editor's answer.
     */
    open fun setContent(content: JSONObject, callback: qb.a_2<Int?>?): io.reactivex.Completable {
        val action = object : io.reactivex.functions.Action {
            override fun run() {
                val command = CommandBuilder(CeCommand.RTE_CONTENT)
                command.setData(content)
                bridge!!.execCommand(command, false, object : qb.a_2<Int?> {
                    override fun accept(integer: Int?) {
                        callback?.accept(integer)
                    }
                })
            }
        }
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(CompletableFromAction(action))
    }

    protected open fun isDarkMode(): Boolean {
        return DarkModeUtils.isDarkMode()
    }

    open fun isCyriLinSsc(): Boolean {
        return isCyriLinNote() && draft.getContentClass() == "obnevio.marker.ssc"
    }

    /**
     * The runnable is wrapped and deferred until the editor reports ready.
     */
    open fun postWhenReady(runnable: Runnable) {
        runWhenEditorReady(ClipperUpsellRunnable(this, runnable))
    }

    open fun isMindMap(): Boolean {
        return fragment is MindMapFragment || isMindMapBlockEditor() || editorType == EditorMode.MIND_MAP
    }

    open fun insertSmartTable() {
        val current = fragment
        if (current is PelteLioFragment) {
            current.insertBlock("smarttable")
            (fragment as PelteLioFragment).dismissInsertPanel()
            (fragment as PelteLioFragment).refreshToolbar()
        }
    }

    open fun isMindMapBlockEditor(): Boolean {
        val current = fragment
        return current != null && current is MindMapBlockEditorFragment
    }
}
