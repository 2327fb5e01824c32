package com.evernote.note.composer.richtext

import android.annotation.TargetApi
import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.BaseInputConnection
import android.webkit.WebView
import androidx.annotation.Keep
import com.clj.fastble.utils.HexUtil
import com.evernote.Evernote
import com.evernote.android.ce.EditorMode
import com.evernote.android.edam.EdamUtils
import com.evernote.android.multishotcamera.magic.SharedRunnable
import com.evernote.client.tracker.Tracker
import com.evernote.eninkcontrol.pageview.PageViewController
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.AttachmentCollection
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.note.composer.richtext.ce.CeCommandDialog
import com.evernote.note.composer.richtext.ce.CeEditorHost
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.CeWebView
import com.evernote.TestPrefs
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.note.CeNoteFragment
import com.evernote.ui.note.ICeNoteRichTextListener
import com.evernote.util.AccountUtils
import com.evernote.util.JsonBuilder
import com.evernote.util.KeyboardUtils
import com.evernote.util.KeyboardVisibilityDetector
import com.evernote.util.ViewUtil2
import com.google.gson.annotations.SerializedName
import com.obnevio.cyrilin.note.model.CyriLinAppData
import com.obnevio.note.composer.richtext.ce.event.CeEventReceiver
import com.obnevio.note.composer.richtext.ce.event.CeEventRouter
import com.obnevio.peltelio.note.PelteLioFragment
import io.reactivex.Completable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.internal.operators.completable.CompletableFromAction
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.atomic.AtomicInteger
import logging2.Logger2 as Logger
import org.json.JSONObject

open class RichTextComposerCe(context: Context, attrs: AttributeSet?) : RichTextComposer<CeNoteFragment>(
    context, attrs
), CeEditorHost, CeCommandDialog.Callback, KeyboardVisibilityDetector.Listener, CeEventReceiver,
    CeJavascriptBridge.EditorCallbacks {

    constructor(context: Context) : this(context, null)

    @JvmField
    protected var draftMetaInfo: MetaInfo? = null
    private var booleanCallback: Consumer<Boolean>? = null
    @JvmField
    var bridge: CeJavascriptBridge? = null
    @JvmField
    internal var keyListener: View.OnKeyListener? = null
    @JvmField
    var webView: CeWebView? = null
    private var containerView: ViewGroup? = null
    private var attachmentEditRef: String? = null
    private var focusChangeListener: ViewTreeObserver.OnGlobalFocusChangeListener? = null
    private var focusRunnable: Runnable? = null
    @JvmField
    protected var editorController: FindController? = null
    @JvmField
    protected var editorCallback: FindController.FindListener? = null
    @JvmField
    protected var showKeyboardOnResume = true
    private var lastUpdateTime: Long = 0
    @JvmField
    protected var isLoaded: Boolean = false
    @JvmField
    internal var activeIndex = -1
    @JvmField
    internal var commandPending = false
    @JvmField
    var cyrilinData: CyriLinAppData? = null
    @JvmField
    var attachments: AttachmentCollection = AttachmentCollection()
    @JvmField
    internal var pendingAttachments: AttachmentCollection = AttachmentCollection()
    private var isEmpty = true
    @JvmField
    protected var selection: String? = null
    @JvmField
    protected var lastSelection: String? = null
    @JvmField
    protected var pendingCount = AtomicInteger()
    @JvmField
    protected var inkRestored = false
    @JvmField
    protected var isActive = true
    @JvmField
    protected var editorType: EditorMode? = null
    /**
     * The router is created on first use and bound to this composer.
     */
    internal val eventHandler: CeEventRouter by lazy {
        CeEventRouter(
            this
        )
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val noteFragment = fragment
            // When the fragment asks to ignore the back key, it is reported as not handled and not
            // passed to the superclass.
            if (noteFragment != null && (noteFragment as CeNoteFragment).shouldIgnoreBackKey()) {
                return false
            }
        }
        if (ink) {
            val inkFragment = inkFragment
            if (inkFragment != null) {
                val controllerBase = inkFragment.getPageController()
                // In ink mode the page controller gets the key first and consumes it if it handles
                // it.
                if (controllerBase != null && (controllerBase as PageViewController).handleKeyDown(keyCode, event)) {
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onSoftKeyboardStateChanged(open: Boolean): Boolean {
        if (!isWebViewAvailable()) {
            return false // don't care about any IME state if the webview isn't available
        }

        // Cancel any pending handler from an earlier keyboard change, so that only the newest open
        // or closed state is acted on once it settles.
        val previousRunnable = focusRunnable
        if (previousRunnable != null) {
            bridgeHandler.removeCallbacks(previousRunnable)
        }

        val runnable = Runnable {
            logger.debug(
                "***** onSoftKeyboardStateChanged(): open:$open",
                null
            )

            if (!open) {
                if (fragment.isActivityRunning()) {
                    // With a hardware keyboard the editor keeps focus even though the soft
                    // keyboard went away.
                    if (hasHardwareKeyboard()) {
                        logger.debug(
                            "Soft keyboard hidden, probably explicitly, but hardware keyboard is connected, not removing focus from CE",
                            null
                        )
                        selectionHelper!!.setFocused(true)
                    } else if (KeyboardUtils.isKeyboardHiddenBySystem()) {
                        logger.debug(
                            "Soft keyboard hidden, but probably due to some funkiness in Android, lets attempt to restore it",
                            null
                        )
                        restoreLastSelection()
                        selectionHelper!!.setFocused(true)
                    } else {
                        logger.debug(
                            "***** onSoftKeyboardStateChanged(): Soft keyboard hidden, probably explicitly, removing focus from CE",
                            null
                        )
                        // Only an explicit hide with no hardware keyboard clears editor focus and
                        // the stored selection.
                        webView!!.clearEditorFocus()
                        selectionHelper!!.setFocused(false)
                        setSelection(null)
                    }
                } else {
                    logger.debug(
                        "***** onSoftKeyboardStateChanged(): Activity not running, probably starting another, don't clear the focus",
                        null
                    )
                }
            } else {
                // Once the keyboard has opened, gainRteFocus stops synthesizing a tap and sends
                // force=false.
                inkRestored = true
                // The selection is restored only if nothing is selected now, the web view has
                // focus and the title does not.
                if (!KeyboardUtils.shouldSkipSelectionRestore() &&
                    selection == null && webView!!.hasFocus() && !fragment.isTitleFocused()
                ) {
                    logger.debug(
                        "***** onSoftKeyboardStateChanged(): Restoring last selection: $lastSelection",
                        null
                    )
                    selectionHelper!!.setFocused(true)
                    restoreLastSelection()
                }
            }
        }
        focusRunnable = runnable

        // The 500 ms delay lets a quick close and reopen of the keyboard collapse into one handler
        // run, since each new call cancels the previous runnable.
        bridgeHandler.postDelayed(runnable, 500)
        // pendingFocus is removed first so that it is queued at most once, and it is only posted
        // again while the fragment is attached to an activity.
        bridgeHandler.removeCallbacks(pendingFocus)
        if (fragment.isAttachedToActivity()) {
            bridgeHandler.post(pendingFocus)
        }
        return false
    }

    override fun hasPendingLoads(): Boolean {
        return pendingLoads > 0
    }

    val noteGuid: String
        get() = fragment.getNoteGuid()

    val currentCaretPosition: Float
        get() {
            val editorOffset: Int
            // in the CyriLin mode the editor offset is added to the caret line
            if (isEditingDisabled()) {
                // The CyriLin data is filled in once, falling back to defaults, and reused on
                // later calls.
                if (cyrilinData == null) {
                    cyrilinData = getCyriLinAppData()
                    if (cyrilinData == null) {
                        cyrilinData = CyriLinAppData.createDefault()
                    }
                }
                editorOffset = cyrilinData!!.getEditorOffset()
            } else {
                editorOffset = 0
            }
            // Example: activeIndex 300 at content scale 2.0 gives 150; in CyriLin mode with an
            // editor offset of 40 it gives 190.
            return activeIndex / webView!!.getContentScale() + editorOffset
        }

    fun requestCeFocus() {
        // Focus is requested only once the web view, the bridge and the content are all ready; the
        // title variant below checks only the web view.
        if (isWebViewAvailable() && isBridgeAvailable() && isContentLoaded()) {
            fragment.prepareEditorFocus()
            webView!!.requestFocus()
            androidx.core.content.a_2.f(5, StringBuilder("requestRTCFocus(): RTE_FOCUS "), logger, null)
            requestRteFocus(
                JsonBuilder.of("force", true),
                false,
                true,
                null
            )
        }
    }

    fun requestNormalFocus(c: Consumer<Int>?) {
        if (isWebViewAvailable() && isBridgeAvailable() && isContentLoaded()) {
            fragment.prepareEditorFocus()
            webView!!.requestFocus()
            androidx.core.content.a_2.f(5, StringBuilder("requestNormalFocus(): Focus "), logger, null)
            requestRteFocus(
                null,
                false,
                false,
                c
            )
        }
    }

    fun requestCeFocusFromTitle() {
        if (!isWebViewAvailable()) {
            return
        }
        fragment.prepareEditorFocus()
        webView!!.requestFocus()
        androidx.core.content.a_2.f(5, StringBuilder("requestRTCFocus(): RTE_FOCUS "), logger, null)
        requestRteFocus(null, false, true, null)
    }

    fun setAttachmentEditRef(ref: String?) {
        attachmentEditRef = ref
    }

    override fun setCEVersion(version: String?) {
        logger.debug("CE Version is $version", null)
        editorType?.version = version
    }

    fun setCeFocusChangeListener(listener: Consumer<Boolean>?) {
        booleanCallback = listener
    }

    fun setEditable(editable: Boolean) {
        setEditable(editable, null)
    }

    fun setFindListener(listener: FindController.FindListener?) {
        editorCallback = listener
        val controller = editorController
        if (controller != null) {
            controller.setFindListener(listener)
        }
    }

    override fun setOnKeyListener(listener: View.OnKeyListener?) {
        super.setOnKeyListener(listener)
        keyListener = listener
        val webView = this.webView
        if (webView != null) {
            webView.setOnKeyListener(listener)
        }
    }

    @TargetApi(26)
    fun setRenderPriority() {
        val webView: WebView? = this.webView
        if (webView != null) {
            // The renderer keeps important priority even while the web view is not visible.
            webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false)
        }
    }

    override fun setRichText(
        enml: CharSequence, attachments: Map<String, Attachment>?,
        meta: MetaInfo?, richTextListener: RichTextComposer.RichTextListener?
    ) {
        switchLoadingState(1)
        lastUpdateTime = System.currentTimeMillis()
        if (isUnoNote()) {
            draftMetaInfo = meta
        }
        notifyContentChanged()
        val data = JsonBuilder.create()
        data.put("type", "enml")
        // In debug builds with the override pref set to anything but "x", only the first load uses
        // the override content; isActive is then cleared so later loads use the real ENML.
        if (AccountUtils.features().isDebugBuild() && !TestPrefs.OVERRIDE_NOTE_ENML.valueEquals("x")) {
            data.put("content", if (isActive) TestPrefs.OVERRIDE_NOTE_ENML.value() else enml.toString())
            isActive = false
        } else {
            data.put("content", enml.toString())
        }
        val noteFragment = fragment
        // This runs even when attachments is null; the map is then empty and no "resources" entry
        // is added.
        val datas = buildAttachmentCeMap(
            attachments,
            if (noteFragment != null) (noteFragment as CeNoteFragment).shouldShowRawHtml() else false
        )
        data.put("scrollToTop", "false")
        if (attachments != null) {
            val nf = fragment
            if (nf != null) {
                val allowOCR: Boolean = (nf as CeNoteFragment).isOcrAllowed()
                logger.debug(
                    "getAttachmentsAsJson(): $datas",
                    null
                )
                val resources = JsonBuilder.create()
                for (attachment in datas.values) {
                    // Resources are keyed by the hex form of each attachment's resource hash.
                    val resourceHash = HexUtil.a(attachment.mResourceHash)
                    resources.put(resourceHash, createAttachmentData(attachment, resourceHash, allowOCR))
                }
                data.put("resources", resources.build())
            }
        }
        val payload = CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CommandType.RTE_CONTENT)
        payload.setValue(data)
        // Without a bridge the built payload is dropped and nothing is sent.
        if (isBridgeAvailable()) {
            isEmpty = false
            switchLoadingState(1)
            if (attachments != null) {
                // reuse the uri of attachments that are already known for the same reference
                val updatedAttachments = LinkedHashMap(attachments)
                for (attRef in updatedAttachments.keys) {
                    val known = this.attachments.getAttachments(attRef)
                    if (known != null && !known.isEmpty()) {
                        updatedAttachments[attRef]!!.setUri(known[0].getUri())
                    }
                }
                val collection = this.attachments
                for ((attRef, attachment) in updatedAttachments) {
                    collection.add(attachment, attRef)
                }
            }
            logger.debug("****** loadContent(): Content loading...", null)
            val nf = fragment
            if (nf == null) {
                logger.error("****** loadContent(): mFragment == null ", null)
            } else if ((nf as CeNoteFragment).shouldShowRawHtml()) {
                switchLoadingState(7)
                richTextListener?.onRichTextSet()
                fragment.onContentReady()
            } else {
                val noteBridge = bridge
                val noteCommand = CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CommandType.NOTE)
                val noteData = JsonBuilder.create()
                val metadata: JSONObject?
                if (meta == null) {
                    metadata = null
                } else {
                    val metaData = JsonBuilder.create()
                    metaData.put("sourceUrl", meta.getSourceUrl())
                    metadata = metaData.build()
                }
                noteData.put("metadata", metadata)
                noteCommand.setValue(noteData)
                // The NOTE command carries the note metadata, which is null when meta is null, and
                // is sent before the content.
                noteBridge!!.execute(noteCommand, true, null)
                switchLoadingState(2)
                // Until a CE-based editor has loaded, the content command is handed to
                // LoadContentRunnable instead of being executed now.
                if (isCeBasedEditor() && !(fragment as CeNoteFragment).ceContentLoaded && !isLoaded) {
                    logger.debug("loadContent skiped RTE.CONTENT $editorType", null)
                    runOnUiThread(LoadContentRunnable(this, richTextListener))
                } else {
                    logger.debug("loadContent: excute RTE.CONTENT$editorType", null)
                    bridge!!.execute(
                        payload,
                        true,
                        EditorLoadCallback(this, richTextListener)
                    )
                }
            }
        }
    }

    fun setSelection(trimmedSelection: String?) {
        setSelection(trimmedSelection, false)
    }

    fun setShowKeyboardOnResume(show: Boolean) {
        showKeyboardOnResume = show
    }

    override fun setSimpleText(html: CharSequence) {
        isEmpty = false
        val exitLoadingState =
            Runnable { fragment.showErrorDialog(3394) }
        // The error dialog appears after 2 s unless the content callback removes it first. It is
        // posted before the bridge check, so it also fires when this method returns early.
        bridgeHandler.postDelayed(exitLoadingState, 2000)
        if (!isBridgeAvailable()) {
            return
        }
        val simpleTextBridge = bridge
        val payload = CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CommandType.RTE_CONTENT)
        val data = JsonBuilder.create()
        data.put("type", "html")
        data.put("content", html.toString())
        payload.setValue(data)
        simpleTextBridge!!.execute(
            payload,
            false,
            Consumer<Int> {
                switchLoadingState(7)
                bridgeHandler.removeCallbacks(exitLoadingState)
                this@RichTextComposerCe.fragment.onContentReady()
                logger.debug("****** setSimpleText(): Content loaded!", null)
            }
        )
        // The superclass is only reached when the bridge is available.
        super.setSimpleText(html)
    }

    fun setWebViewBackgroundColor(color: Int) {
        val webView: WebView? = this.webView
        if (webView != null) {
            webView.setBackgroundColor(color)
        }
    }

    fun setiCeNoteRichTextListener(listener: ICeNoteRichTextListener?) {
        eventHandler.getDispatcher().setRichTextListener(listener)
    }

    fun gainRteFocus() {
        if (isWebViewAvailable() && isBridgeAvailable()) {
            webView!!.requestFocus()
            // Example: at density 2.0 with activeIndex 120 the tap lands at (16, 240) px, 8 dp
            // from the left edge.
            if (!inkRestored) {
                // simulate a tap on the caret line so that the web view places its cursor there
                val time = SystemClock.uptimeMillis()
                val down = MotionEvent.obtain(
                    time,
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 8.0f * DisplayUtils.getDensity(),
                    activeIndex * DisplayUtils.getDensity(), 0
                )
                down.source = InputDevice.SOURCE_TOUCHSCREEN
                webView!!.dispatchTouchEvent(down)
                // The same event object is reused as the ACTION_UP and recycled only after both
                // dispatches.
                down.action = MotionEvent.ACTION_UP
                webView!!.dispatchTouchEvent(down)
                down.recycle()
            }
            androidx.core.content.a_2.f(5, StringBuilder("requestRTCFocusFromTitle(): RTE_FOCUS "), logger, null)

            // The focus request waits 100 ms after the tap; "force" stays true only until the
            // keyboard has opened once.
            webView!!.postDelayed(Runnable {
                val builder = JsonBuilder.create()
                builder.put("pos", "top")
                builder.put("force", !inkRestored)
                builder.put("scroll", true)
                val object_ = builder.build()
                applyScrollState(object_)
            }, 100)
        }
    }

    fun handleRenderError() {
        logger.error("handleRenderError()", null)
        val webView = this.webView
        // The broken web view is detached, destroyed and cleared so that later null checks on
        // webView skip it.
        if (webView != null) {
            ViewUtil2.removeFromParent(webView)
            webView.destroy()
            this.webView = null
        }
        activity.betterShowDialog(3439)
    }

    protected open fun applyScrollState(object_: JSONObject?) {
        requestRteFocus(object_, true, true, null)
    }

    fun hasHardwareKeyboard(): Boolean {
        val webView = this.webView
        return webView != null && webView.isHardwareKeyboardConnected()
    }

    protected open fun applyScrollStateWithCallback(object_: JSONObject?, keyboardOpen: Boolean, callback: Consumer<Int>?) {
        requestRteFocus(object_, keyboardOpen, true, callback)
    }

    override fun insertAttachmentAsync(
        attachment: Attachment?,
        types: Array<String>?,
        paths: Array<String>?
    ): Completable {
        val action = Action {
            if (TestPrefs.DELAY_ATTACHMENT_INSERT.value()) {
                // This debug delay blocks whichever thread subscribes to the Completable.
                SystemClock.sleep(3000L)
            }
            if (attachment != null) {
                Tracker.trackEvent("note", "note_editor_action", "attachment", 0L)
                val ref = insertAttachment(attachment, "insert", null, attachmentEditRef)
                this.attachments.add(attachment, ref)
            }
        }
        // Nothing is inserted until the Completable is subscribed; onAssembly applies any global
        // RxJava hooks.
        return RxJavaPlugins.onAssembly(CompletableFromAction(action))
    }

    fun sendEmptyKeyEvent() {
        // A KeyEvent(0, 0) is an ACTION_DOWN with KEYCODE_UNKNOWN, sent through a full-editor
        // input connection on the web view.
        val ic = BaseInputConnection(webView!!, true)
        ic.sendKeyEvent(KeyEvent(0, 0))
    }

    protected open fun restoreLastSelection() {
        val lastSelection = this.lastSelection
        // A stored selection is restored exactly; without one, the editor is asked to restore its
        // own last selection.
        requestRteFocus(
            if (lastSelection != null) JsonBuilder.of("selection", lastSelection)
            else JsonBuilder.of("restoreLastSelection", true),
            false,
            true,
            null
        )
    }

    protected open fun buildAttachmentCeMap(
        map: Map<String, Attachment>?,
        showRawHtml: Boolean
    ): LinkedHashMap<String, Attachment> {
        // The result is a copy, so the caller's map is never changed; a null map gives an empty
        // result.
        val result = LinkedHashMap<String, Attachment>(map ?: emptyMap())
        // Only PelteLio fragments and ReviewComposer replace entries with AttachmentCe, whose
        // hash is decoded from the hex key.
        if ((fragment is PelteLioFragment || this is ReviewComposer) && map != null) {
            try {
                for (ref in map.keys) {
                    val attachment = map[ref] ?: continue
                    val attachmentCe = AttachmentCe(
                        context, attachment.getUri(), attachment.mType,
                        attachment.mFileName, attachment.mMime, attachment.mLength, attachment.mMetaInfo,
                        EdamUtils.hexToBytes(ref)
                    )
                    result[ref] = attachmentCe
                    attachmentCe.mDownloadState = getDraftLoadState(
                        attachmentCe.getUri().pathSegments[3],
                        attachment.mIsLinked, ref
                    )
                    attachmentCe.mDownloadState = attachmentCe.resolveDownloadState(attachmentCe.mDownloadState)
                }
            } catch (e: Exception) {
                logger.debug("content: E = " + e.toString(), null)
                e.printStackTrace()
            }
        }
        return result
    }

    fun clearAttachmentEditRef() {
        attachmentEditRef = null
    }

    fun reloadEditor() {
        val webView: WebView? = this.webView
        if (webView != null) {
            // The JavaScript interface is removed and the bridge state reset before the editor
            // page reloads; editorType must be set here.
            webView.removeJavascriptInterface("noteEditor")
        }
        resetBridgeState()
        this.webView!!.loadUrl(editorType!!.getFileUrl())
    }

    override fun insertLink(url: String) {
        if (!isBridgeAvailable()) {
            return
        }
        val command = CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CommandType.CREATE_LINK)
        command.setValue(url)
        bridge!!.execute(command, true, null)
    }

    fun schedulePendingTask() {
        if (!isBridgeAvailable()) {
            return
        }
        // The shared task runs 200 ms later and only if the bridge was available when it was
        // scheduled.
        bridgeHandler.postDelayed(SharedRunnable(this, 1), 200L)
    }

    fun syncContent() {
        if (!isWebViewAvailable()) {
            return
        }
        // commandPending stays true until the web view has rendered and the content change has
        // been reported.
        commandPending = true
        webView!!.runAfterRender(Runnable {
            commandPending = false
            notifyContentChanged()
        })
    }

    fun setEditable(editable: Boolean, callback: EditableCallback?) {
        if (!isBridgeAvailable()) {
            return
        }
        bridgeHandler.post {
            // The selection is cleared before the ACTIVE command so that view-only mode starts
            // with nothing selected.
            if (!editable) { // if we are setting the note to view only mode then clear the selection
                selectionHelper!!.clearSelection()
            }
            val activeBridge = this.bridge
            val command = CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CommandType.ACTIVE)
            command.setValue(editable)
            activeBridge!!.execute(command, true, null)
            // The callback runs after the command has been handed to the bridge, on the bridge
            // handler thread.
            callback?.onComplete()
        }
    }

    fun setSelection(selection: String?, force: Boolean) {
        // In the ink editor a selection is only stored when forced.
        if (!force && ink) {
            androidx.core.content.a_2.f(
                5,
                StringBuilder("****** setSelection(): IGNORED because we are in ink editor: ").append(selection)
                    .append(" "),
                logger,
                null
            )
            return
        }
        androidx.core.content.a_2.f(
            5,
            StringBuilder().append("****** setSelection(): ").append(selection).append(" force:").append(force)
                .append(" "),
            logger,
            null
        )
        // The string "null" is treated the same as a null selection.
        if (selection == null || selection == "null") {
            this.selection = null
        } else {
            this.selection = selection
        }
    }

    override fun supportsRichText(): Boolean {
        return true
    }

    protected open fun onEditorPause() {
    }

    protected open fun onEditorResume() {
    }

    override fun insertText(text: String) {
    }

    @Keep
    class ContentFromCe {
        @SerializedName("commentYDoc")
        @JvmField
        var commentYDoc: String? = null

        @SerializedName("value")
        @JvmField
        var enml: String? = null

        @SerializedName("success")
        @JvmField
        var success = false

        @SerializedName("yDoc")
        @JvmField
        var yDoc: String? = null

        override fun toString(): String {
            // Public builds omit the note content from the string form.
            return if (Evernote.isPublicBuild()) super.toString() else "ContentFromCe{" +
                    "success=" + success +
                    ", enml='" + enml + '\'' +
                    ", yDoc='" + yDoc + '\'' +
                    ", commentYDoc='" + commentYDoc + '\'' +
                    '}'
        }
    }

    // Notified after the editable state has been sent to the editor.
    interface EditableCallback {
        fun onComplete()
    }

    companion object {
        @JvmField
        protected val logger: Logger = Logger(RichTextComposerCe::class.java.simpleName)
    }
}
