package com.evernote.note.composer.richtext

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import broadcast.ContentClass
import androidx.core.util.Consumer
import callbacks.StateHolder
import com.evernote.android.ce.EditorController
import com.evernote.android.ce.EditorMode
import com.evernote.android.ce.event.ActionNotificationPipeline
import com.evernote.android.ce.event.ActionNotificationResponse
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.SnackbarActionNotificationFactory
import com.evernote.android.firebase.PlayServicesChecker
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.AttachmentCollection
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.richtext.ce.CeCommandDialog
import com.evernote.note.composer.richtext.ce.CeEditor
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.evernote.note.composer.richtext.ce.CeWebView
import com.evernote.note.composer.richtext.ce.ClipboardHandler
import com.evernote.note.composer.richtext.ce.FakeScrollbar
import com.evernote.note.composer.richtext.ce.MindmapJsInterface
import com.evernote.note.composer.richtext.ce.UndoRedoController
import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.AccountUtils
import com.evernote.util.JsonBuilder
import com.evernote.util.SelectionSource
import com.evernote.util.ViewUtil2
import com.obnevio.cyrilin.note.model.CyriLinAppData
import com.obnevio.note.composer.richtext.editor.AttachmentWaveQueue
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import com.obnevio.note.composer.richtext.editor.TalroLinStyleRegistry
import com.obnevio.note.composer.richtext.ce.event.CeEventRouter
import com.obnevio.note.composer.richtext.ce.event.EventHandlerContext
import com.obnevio.note.composer.richtext.ce.event.RichTextComposerHandle
import app.component.ComponentResolver
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import java.util.regex.Pattern
import logging2.Logger2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import com.evernote.client.tracker.Tracker

open class RichTextComposerCe : RichTextComposer<CeNoteFragment>,
    CeEditor,
    CeCommandDialog.CeCommandCallback,
    SelectionSource.ContentListener,
    RichTextComposerHandle,
    CeJavascriptBridge.BridgeListener {

    var viewportTop = 0
    var viewportBottom = 0
    var viewportLeft = 0
    var viewportRight = 0
    var viewportHeight = 0

    protected var metaInfo: MetaInfo? = null
    internal var tracker: Tracker? = null
    internal var eventParser: CeJavascriptEventParser? = null
    internal var ceLoader: EditorController? = null
    internal var firebase: PlayServicesChecker? = null

    internal var pendingAttachments = AttachmentCollection()

    private var lastUpdateTime: Long = 0
    var attachments = AttachmentCollection()
    private var firstLine: String? = null
    var cyriLinAppData: CyriLinAppData? = null

    protected var showKeyboardOnResume = true

    var draftResources: HashSet<DraftResource> = LinkedHashSet()
    internal var loadCount = 1
    val styleRegistry = TalroLinStyleRegistry()
    protected var isLoaded = false
    internal var lastScrollY = -1
    internal var scrollPending = false

    private var isEmpty = true

    protected var focusDepth = 0

    protected var selection: String? = null
    protected var lastSelection: String? = null
    protected val pendingCount = AtomicInteger()

    protected var dirtyState: StateHolder<Boolean> = StateHolder.create()

    protected var inkRestored = false

    private var bridgeShutdown = false

    protected var attachments2: MutableList<Attachment> = ArrayList()

    protected var isActive = true

    private var isSaving = false
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    private val refreshRunnable = Runnable {
        if (!this@RichTextComposerCe.isWebViewAvailable()) {
            return@Runnable
        }
        this@RichTextComposerCe.webViewHelper.showSoftInput(this@RichTextComposerCe.webView, 1)
    }
    private val downloadSubjects = HashMap<String, io.reactivex.subjects.PublishSubject<Float>>()

    private var lastEventTime: Long = 0

    protected var editorType: EditorMode

    val commandDispatcher: CeCommandDispatcher
    private val attachmentWaveQueue: AttachmentWaveQueue
    protected val jsBridgeHelper: UndoRedoController
    internal val eventHandler: CeEventRouter

    private var booleanCallback: Consumer<Boolean>? = null
    protected lateinit var initLatch: CountDownLatch
    private var customViewContainer: FrameLayout? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    var bridge: CeJavascriptBridge? = null
    protected lateinit var editorContainer: ViewGroup
    internal lateinit var fakeScrollbar: FakeScrollbar
    internal lateinit var keyListener: View.OnKeyListener
    var webView: CeWebView? = null
    private var editorSwitchListener: RichTextComposer.EditorSwitchObserver? = null
    private var containerView: ViewGroup? = null
    private var attachmentEditRef: String? = null
    private var focusChangeListener: ViewTreeObserver.OnGlobalFocusChangeListener? = null
    private var focusRunnable: Runnable? = null
    protected var composerHelper: ComposerHelper? = null
    protected var composerCallback: ComposerHelper.Callback? = null

    // 101: run the editor command named in msg.obj, 102: notify the pending editor switch observer
    @SuppressLint("HandlerLeak")
    protected var uiHandler: Handler = object : Handler() {
        override fun handleMessage(message: Message) {
            if ((fragment as CeNoteFragment).mbIsExited) {
                return
            }
            val what = message.what
            if (what != 101) {
                if (what != 102) {
                    super.handleMessage(message)
                } else if (editorSwitchListener != null) {
                    logger.debug("mEditorSwitchObservable gets notified.", null)
                    editorSwitchListener!!.onEditorSwitched()
                    editorSwitchListener = null
                }
            } else {
                executeCommand(androidx.constraintlayout.core.parser.a_2.i(message.obj as String), 0L, message.arg1)
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initLayout()
        setRichTextEnabled(true)
        jsBridgeHelper = UndoRedoController(this)
        if (!isInEditMode) {
            val fragment = fragment
            if (fragment != null) {
                (fragment as CeNoteFragment).setupToolbar()
            }
        }
        if (ViewUtil2.getAccount(this, context).isActive) {
            try {
                ComponentResolver.instance.getFromContext(
                    context,
                    OfflineFileStore::class.java,
                ).inject(this)
                editorType = ceLoader!!.currentEditor
            } catch (e: IllegalStateException) {
                editorType = EditorMode.defaultEditor
            }
        } else {
            editorType = EditorMode.defaultEditor
        }
        if (isMindMapNote()) {
            editorType = EditorMode.MIND_MAP
        }

        if (isPelteLio()) {
            editorType = EditorMode.CE_PESO
        }

        if (isAiMediaNote()) editorType = EditorMode.AI_MEDIA

        val pipeline = ActionNotificationPipeline(SnackbarActionNotificationFactory(this))
        pipeline.observeResponses().n0(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).E0(
            io.reactivex.functions.Consumer<ActionNotificationResponse> { response ->
                if (bridge != null) {
                    val message = eventParser!!.toMessage(response)
                    val command = CeJavascriptCommand.Request(CeCommand.RESOLVE_ACTION_NOTIFICATION)
                    command.setValue(message)
                    bridge!!.execute(command, true, null)
                }
            },
            io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
            io.reactivex.internal.functions.Functions.EMPTY_ACTION,
            io.reactivex.internal.functions.Functions.emptyConsumer(),
        )
        commandDispatcher = CeCommandDispatcher(context)
        attachmentWaveQueue = AttachmentWaveQueue(commandDispatcher)
        eventHandler = CeEventRouter(
            EventHandlerContext(
                commandDispatcher,
                editorType,
                activity.getAccount(),
                fragment,
                context,
                eventParser,
                uiHandler,
                this,
                pipeline,
                this.attachments,
                attachmentWaveQueue,
                this is ReviewComposer
            )
        )
    }

    private fun restoreEditorFocus() {
        // Manual reposition to previous selection/cursor
        val position = if (selection != null) {
            JSONObject()
        } else {
            JsonBuilder.of("selection", lastSelection)
        }

        uiHandler.post(
            object : Runnable {
                override fun run() {
                    val isFragmentDetached = fragment.isEditDisabled
                    if (isFragmentDetached) {
                        logger.debug(
                            "restoreEditorFocusIfNecessary(): user is in the middle of searching in note, no need to restore focus",
                            null,
                        )
                        return
                    }
                    var show = false
                    applyScrollStateWithCallback(position, false, null)
                    if (!hasHardwareKeyboard() && !isFocusBlocked) {
                        show = true
                    }
                    if (isWebViewAvailable()) {
                        webView!!.requestFocus()
                        if (show) {
                            scheduleRefresh()
                        }
                    }
                }
            },
        )
    }

    private fun toLoggableJson(obj: JSONObject): String {
        val appFeatures = AccountUtils.features()
        if (appFeatures.isSensitiveLoggingEnabled()) {
            return obj.toString()
        }
        val sb = android.support.v4.media.d_2.f("{")
        val iterator = obj.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            androidx.constraintlayout.core.widgets.a_2.b(sb, "", key, "")
            try {
                if (key == "firstLine") {
                    sb.append(obj.get(key).toString().length)
                } else {
                    sb.append(obj.get(key))
                }
            } catch (e: Exception) {
                logger.error("sensitivePrintStats(): ", e)
            }
            sb.append(",")
        }
        sb.append("}")
        return sb.toString()
    }

    private fun isEditingDisabled(): Boolean {
        return fragment != null && (fragment as CeNoteFragment).createBanner() != null && fragment.createBanner() === ContentClass.MARKER
    }

    private fun loadEditorBridge() {
        if (webView == null) {
            return
        }
        if (isMindMapNote()) {
            bridge?.isActive = true
            logger.error("loadCe MindJavascriptBridge", null)
            bridge = MindmapJsInterface(
                this, eventParser, uiHandler, webView,
                ClipboardHandler(context, fragment),
                activity, ViewUtil2.getAccount(this, context), firebase,
            )
        } else {
            logger.error("loadCe CeJavascriptBridge", null)
            bridge = CeJavascriptBridge(
                this,
                eventParser,
                uiHandler,
                webView,
                ClipboardHandler(context, fragment),
                activity,
                ViewUtil2.getAccount(this, context),
                firebase,
                this,
            )
        }
        eventHandler.context.setCeSession(bridge!!)
        bridge!!.debugMode = isMindMapNote()
        commandDispatcher.setEditor(bridge)
        webView!!.addJavascriptInterface(bridge, "noteEditor")
    }

    // Maps recognized item rects from recognition image coordinates onto each resource's bounds in the note.
    private fun applyImageHighlights(recoResult: JsonBuilder, resourceBounds: JSONObject, highlights: JSONArray) {
        try {
            val boundsByHash = JSONObject()
            val iterator = resourceBounds.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val parts = Pattern.compile("/").split(key)
                boundsByHash.put(parts[parts.size - 1], resourceBounds.getJSONObject(key))
            }
            val result = recoResult.build()
            if (result.has("resourceMatches")) {
                val matches = result.getJSONArray("resourceMatches")
                for (i in 0 until matches.length()) {
                    val match = matches.getJSONObject(i)
                    val hash = match.getString("hash")
                    val reco = match.getJSONObject("reco")
                    val recoWidth = reco.getDouble("width")
                    val recoHeight = reco.getDouble("height")
                    val items = reco.getJSONArray("items")
                    val bounds = boundsByHash.getJSONObject(hash)
                    val left = bounds.getDouble("left")
                    val right = bounds.getDouble("right")
                    val top = bounds.getDouble("top")
                    val bottom = bounds.getDouble("bottom")
                    val scaleX = (right - left) / recoWidth
                    val scaleY = (bottom - top) / recoHeight
                    val rects = JSONArray()
                    for (j in 0 until items.length()) {
                        val item = items.getJSONObject(j)
                        val itemWidth = item.getDouble("")
                        val itemHeight = item.getDouble("")
                        val itemLeft = item.getDouble("")
                        val itemTop = item.getDouble("")
                        val rect = JsonBuilder.create()
                        rect.put("width", itemWidth * scaleX)
                        rect.put("height", itemHeight * scaleY)
                        rect.put("left", itemLeft * scaleX + left)
                        rect.put("top", itemTop * scaleY + top)
                        rects.put(rect.build())
                    }
                    highlights.put(rects)
                }
            }
        } catch (e: JSONException) {
            logger.error("Can't parse image highlight info", e)
        }
    }

    companion object {
        @JvmField
        val DEFAULT_FLAGS = 0
        protected val logger = Logger2.forClass(RichTextComposerCe::class.java)
        protected val stateChangeCommands =
            arrayOf(
                CeCommand.BOLD,
                CeCommand.ITALIC,
                CeCommand.UNDERLINE,
                CeCommand.HIGHLIGHT,
                CeCommand.SUPERSCRIPT,
                CeCommand.SUBSCRIPT,
                CeCommand.STRIKETHROUGH,
            )
        protected val commandTypes = arrayOf(CeCommand.FONT_NAME, CeCommand.FONT_SIZE)
        protected val editActionButtons =
            arrayOf(
                CeCommand.UNDO,
                CeCommand.REDO,
                CeCommand.INSERT_TODO,
                CeCommand.INSERT_UNORDERED_LIST,
                CeCommand.INSERT_ORDERED_LIST,
                CeCommand.INDENT,
                CeCommand.OUTDENT,
            )

        @JvmStatic
        internal fun hideCustomView(richTextComposerCe: RichTextComposerCe) {
            val frameLayout = richTextComposerCe.customViewContainer ?: return
            try {
                try {
                    if (richTextComposerCe.composerContext is Activity) {
                        (
                            (richTextComposerCe.composerContext as Activity)
                                .window.decorView as ViewGroup
                            )
                            .removeView(frameLayout)
                        richTextComposerCe.webView!!.systemUiVisibility = 0
                    }
                } catch (exception: Exception) {
                    Logger2.logError(exception, "hide webview custom exception:" + exception.message)
                }
            } finally {
                richTextComposerCe.customViewContainer = null
                val customViewCallback = richTextComposerCe.customViewCallback
                customViewCallback?.onCustomViewHidden()
                richTextComposerCe.customViewCallback = null
            }
        }

        @JvmStatic
        internal fun publishProgress(richTextComposerCe: RichTextComposerCe, str: String, f: Float?) {
            val subject = richTextComposerCe.downloadSubjects[str]
            if (subject != null) {
                subject.onNext(f)
            }
        }
    }
}
