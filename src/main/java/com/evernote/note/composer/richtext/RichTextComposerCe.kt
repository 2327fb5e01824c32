/*
 * Hosts the note editor as a web page in an Android view: a CeWebView runs the editor script, and
 * a CeJavascriptBridge named noteEditor carries commands out and answers back. onFinishInflate
 * builds the web view, registers the bridge and loads the page, and buildContent assembles the
 * init script from stored ENML, yDocs and resources. Page events reach CeEventRouter or callbacks
 * such as applyStats, onStyleChange and onResourcesChanged, which update selection, attachments,
 * counts and the format bar. A loading state moved through uiHandler messages drives progress and
 * timeout dialogs, and an overlaid ink fragment edits handwriting that is saved back as resource
 * operations.
 */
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
import com.evernote.util.FileUtils2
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
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern
import logging2.Logger2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import com.evernote.client.tracker.Tracker
import android.text.TextUtils
import androidx.annotation.WorkerThread
import app.note.cursor.AttachmentState
import com.evernote.AppPrefs
import com.evernote.MiscUtils as LogUtil
import com.evernote.client.Account2
import com.evernote.client.StorageMigrationJob
import com.evernote.eninkcontrol.ENInkControlFragment
import com.evernote.eninkcontrol.ENInkHuaWeiControlFragment
import com.evernote.eninkcontrol.InkControl
import com.evernote.eninkcontrol.InkControl2
import com.evernote.eninkcontrol.model.PUSizeF
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.ui.note.nativehistory.NativeHistoryContent
import com.evernote.ui.note.nativehistory.NoteHistoryRepository
import com.evernote.util.CrashReporter
import com.evernote.util.KeyboardVisibilityDetector
import com.evernote.util.LocaleUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.noteReview.vm.NoteReviewViewModel
import http.HttpClientFactory
import com.evernote.eninkcontrol.model.InkBlock
import com.evernote.eninkcontrol.settings.InkSettings
import com.evernote.eninkcontrol.InkException
import ink.InkSignature
import logging3.Timber as Logs
import io.reactivex.internal.functions.Functions as IoSchedulers
import schedulers.RxSchedulers
import kotlin.Pair as Pair2
import java.io.FileNotFoundException
import java.util.Arrays
import java.util.HashMap
import java.util.concurrent.TimeUnit
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import androidx.annotation.Keep
import com.evernote.Evernote
import com.evernote.client.EvernoteService
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CommandBuilder
import com.evernote.util.AttributeMap
import com.google.gson.Gson
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.peltelio.note.AIMediaNoteFragment
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.peltelio.outline.ui.MindMapBlockEditorFragment
import com.obnevio.task.util.NetworkUtil
import com.obnevio.utils.DarkModeUtils
import io.reactivex.internal.operators.completable.CompletableFromAction
import crashlog.CrashLog
import java.io.File
import java.io.IOException
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import android.webkit.WebSettings
import androidx.annotation.UiThread
import com.evernote.android.ce.event.CreateTemplateCeEvent
import com.evernote.ui.helper.DraftResourceQueries
import com.evernote.ui.note.history.VersionDetailFragment
import enml.EnmlSnippetParser
import java.io.StringReader
import android.net.Uri
import android.os.AsyncTask
import android.widget.Toast
import androidx.annotation.Nullable
import com.evernote.util.callback.ResultCallback
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ContentChangedCeEvent
import com.evernote.client.EvernoteSession as AccountSession
import com.evernote.client.BaseSession
import com.evernote.help.PromoPreferences
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.NewNoteFragment
import com.evernote.util.DisplayUtil
import com.evernote.util.KeyboardUtils
import com.evernote.util.TabletUtils
import com.obnevio.main.activity.MainActivity
import com.evernote.util.ViewUtil2 as ScreenUtils
import io.reactivex.Completable
import io.reactivex.functions.Action
import io.reactivex.plugins.RxJavaPlugins
import logging3.Timber as AppLogger
import android.content.ActivityNotFoundException
import android.content.Intent
import com.evernote.note.composer.NotePayload
import com.evernote.publicinterface.EvernoteLinks
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.DiagnosticReport
import app.config2.ConfigManager
import errors.DataLossException
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import androidx.core.util.Consumer as ValueConsumer
import io.reactivex.internal.operators.single.SingleCreate
import logging2.Logger2 as Logger
import reporting.ResourceLog
import java.io.BufferedWriter
import android.util.Pair
import com.clj.fastble.utils.HexUtil
import com.evernote.eninkcontrol.InkControl2.CloseReason
import com.evernote.util.StringUtils2
import app.helper.CommonUtils
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.LinkedList
import android.os.Looper
import com.evernote.android.ce.EditorMode as CeController
import com.evernote.android.ce.binding.CeApp
import com.evernote.android.ce.javascript.initializers.CEInitHelper
import com.evernote.android.ce.javascript.initializers.TalroLinSetup
import com.evernote.android.ce.javascript.initializers.Components
import com.evernote.client.tracker.Tracker as EventTracker
import com.evernote.publicinterface.ProviderContract as PublicContract
import com.evernote.ui.note.nativehistory.NativeHistoryHelper
import com.evernote.ui.note.nativehistory.NativeHistoryScriptBuilder
import com.evernote.util.AccountViewUtils
import com.evernote.util.FeatureGate
import com.google.gson.JsonObject
import com.obnevio.velvitra.dbhelper.VelviTraDbHelper
import com.obnevio.mindmap.resolveMode
import com.obnevio.mindmap.MindMapMode2 as MindMapMode
import com.obnevio.note.composer.richtext.editor.CeComposerHelper
import com.obnevio.note.composer.richtext.editor.TalroLinSetupFactory as CeEditorSetupFactory
import com.obnevio.noteLayout.NoteLayoutController as NoteLayoutHelper
import com.obnevio.utils.AccountPrefs as PreferenceUtils
import com.obnevio.noteReview.vm.DraftResourceConverter
import app.template.TemplateEndpoint
import reporting.ResourceLog as ResourceDiagnostics
import notemeta.NoteMetaFactory as MetaInfoFactory
import content.ContentUtils as ContentClassHelper
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Collections
import java.util.Locale
import android.content.res.Configuration
import android.os.Build
import android.view.ViewStub
import android.view.LayoutInflater
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.annotation.NonNull
import com.evernote.note.composer.richtext.ce.CeWebViewClient
import com.evernote.note.composer.richtext.ce.JavascriptConsoleClient
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.helper.DisplayUtils
import app.cyrilin.CyriLinRepository
import java.util.Optional
import logging2.Logger2 as LogHolder
import undo.UndoCapabilities
import android.annotation.TargetApi
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.inputmethod.BaseInputConnection
import com.clj.fastble.utils.HexUtil as EdamUtils
import com.obnevio.note.composer.richtext.editor.CeComposerHelper as ComposerHelper
import com.evernote.eninkcontrol.pageview.PageViewController
import com.evernote.AppPrefs.TestPrefs
import com.evernote.ui.note.ICeNoteRichTextListener
import com.google.gson.annotations.SerializedName
import com.obnevio.note.composer.richtext.ce.event.CeEventReceiver

/**
 * Rich text composer backed by the CE web editor.
 */
open class RichTextComposerCe : RichTextComposer<CeNoteFragment>,
    CeEditor,
    CeCommandDialog.CeCommandCallback,
    KeyboardVisibilityDetector.KeyboardStateListener,
    RichTextComposerHandle, CeEventReceiver,
    CeJavascriptBridge.EditorCallbacks {

    var viewportTop = 0
    var viewportBottom = 0
    var viewportLeft = 0
    var viewportRight = 0
    var viewportHeight = 0

    /**
     * Note metadata passed into the editor setup. buildContent loads it lazily on its first run
     * when it is still null, using the note's service level when one is known, and leaves it null
     * if that load fails.
     */
    protected var metaInfo: MetaInfo? = null
    internal var tracker: Tracker? = null
    /**
     * Turns action-notification responses into the message sent with RESOLVE_ACTION_NOTIFICATION,
     * and is handed to the bridges and the event router. The constructor reads ceLoader right
     * after applying the resolved ComposerHook to this composer, so these fields are expected to
     * be filled by then.
     */
    @JvmField internal var eventParser: CeJavascriptEventParser? = null
    /**
     * Picks and loads the editor page: the constructor asks it for the current editor,
     * switchEditor asks it to select a mode, and loadEditor uses it when the editor-loader feature
     * is on.
     */
    @JvmField internal var ceLoader: EditorController? = null
    @JvmField internal var firebase: PlayServicesChecker? = null

    /**
     * Attachments restored from saved instance state. findAttachmentByUri searches here second
     * and, on a URI match, builds the result from the first attachment of the main collection with
     * the same hash.
     */
    internal var pendingAttachments = AttachmentCollection()

    /**
     * Time of the last setRichText call. onContentChanged ignores change events less than 1000 ms
     * later when shouldThrottleContentChanges is true: content set at t=5000 and a change event at
     * t=5600 is dropped, one at t=6100 is processed.
     */
    private var lastUpdateTime: Long = 0
    /**
     * The note's attachments, grouped by hash with each entry's CE reference. onResourcesChanged
     * edits it in place, while parseResources replaces it wholesale and then points the event
     * router's resourceCache at the new collection.
     */
    var attachments = AttachmentCollection()
    /**
     * First line of the note as last reported in the editor's stats; getSampleTitle returns it,
     * and it stays at its last value when the bridge is unavailable.
     */
    private var firstLine: String? = null

    /**
     * Whether the keyboard should come back when the note resumes. onPause recomputes it,
     * onSaveInstanceState2 and onRestoreInstanceState2 carry it across recreation, and
     * onFocusChanged lets it override the fragment's keyboard suppression.
     */
    @JvmField protected var showKeyboardOnResume = true

    /**
     * Extra resources appended to whatever getInlineResources reads back from the editor.
     */
    var draftResources: HashSet<DraftResource> = LinkedHashSet()
    internal var loadCount = 1
    val styleRegistry = TalroLinStyleRegistry()
    /**
     * While false, isEmpty() may report an empty note; setRichText also reads it to decide between
     * deferring content and sending RTE_CONTENT.
     */
    protected var isLoaded = false
    internal var lastScrollY = -1
    internal var scrollPending = false

    /**
     * Whether the editor last reported no content, from stats (isEmpty) or content-change events;
     * setRichText and setSimpleText clear it as soon as they send content.
     */
    private var isEmpty = true

    internal var focusDepth = 0

    /**
     * The editor's current selection as an opaque string from the page. setSelection stores the
     * text "null" as null and ignores non-forced updates while the ink editor is open.
     */
    @JvmField protected var selection: String? = null
    /**
     * Selection to restore later: applyStats fills it from the editor's lastSelection, onPause
     * copies the current selection into it for Uno notes, and it is saved with the instance state.
     */
    protected var lastSelection: String? = null

    /** The editor's input focus and selection, as the keyboard and the editable state change them. */
    private var selectionHelper: SelectionHelper? = SelectionHelper()

    inner class SelectionHelper {
        /** The editor holds the input focus. */
        var isFocused = false
            private set

        /** Records the editor's focus; a change goes to the composer's focus handling (listener, editing). */
        fun setFocused(focused: Boolean) {
            // Repeated reports of the same focus state stop here, so onFocusChanged runs only on
            // real transitions (for example, two keyboard-hidden events in a row call it once).
            if (isFocused == focused) return
            isFocused = focused
            // The second argument is false, so a focus change routed through here never opens the
            // soft keyboard by itself.
            onFocusChanged(focused, false)
        }

        /** Drops the selection: the stored one and the editor's. */
        fun clearSelection() {
            // Forced, so the stored selection is cleared even when setSelection would otherwise
            // ignore the update because the ink editor is open.
            setSelection(null, true)
            // UN_SELECT is sent immediately with no callback; the caller does not wait for the
            // page to drop its selection.
            bridge?.execCommand(CommandBuilder(CeCommand.UN_SELECT), true, null)
        }
    }
    /**
     * Number of focus commands sent by requestRTEFocus that the page has not yet answered. While
     * it is above zero onStyleChange ignores the selection the page reports, and hasPendingLoads
     * returns true.
     */
    protected val pendingCount = AtomicInteger()

    /**
     * Empty until stats carry an isDirty value; readers use orElse(false), so an editor that never
     * reported counts as clean.
     */
    protected var dirtyState: Optional<Boolean> = Optional.empty()

    /**
     * Set once the soft keyboard has opened. gainRteFocus then skips its simulated tap and sends
     * its focus command with force false.
     */
    protected var inkRestored = false

    /** Counts the format bar's taps, one event per button (named by its view id). */
    private val clickTracker = object {
        // A view without an id is not tracked, since no resource entry name can be looked up for
        // it; otherwise the entry name (such as bold) is the event label.
        fun trackClick(v: View) {
            if (v.id != View.NO_ID) {
                Tracker.trackEvent("note", "format_bar_click", v.resources.getResourceEntryName(v.id), 0L)
            }
        }
    }

    /** Keeps the ink editor's overlay in step with the editor. */
    private val inkHelper = object {
        /** Before the ink editor opens: the text selection is dropped, so no handles sit over the ink. */
        fun prepareEdit() {
            selectionHelper?.clearSelection()
        }

        /** The ink container shows only while the ink editor's fragment is added. */
        fun refresh() {
            // Called from onViewBound, so the container follows whether the ink fragment is
            // currently added to the fragment manager.
            inkContainer.visibility = if (inkFragment?.isAdded == true) View.VISIBLE else View.GONE
        }
    }

    /**
     * Both isBridgeAvailable and isWebViewAvailable return false once this is set.
     */
    private var bridgeShutdown = false

    /**
     * The ink-signature attachments handed to the open ink editor. openInkEditor rebuilds it on
     * each open, and getInkResultAndSave deletes any of them that no longer appear among the
     * blocks the editor returns.
     */
    protected var attachments2: MutableList<Attachment> = ArrayList()

    /**
     * Cleared the first time setRichText substitutes the test ENML override, so later loads send
     * the note's own ENML.
     */
    protected var isActive = true

    /**
     * PelteLio only: set by the undo and redo callbacks so that the next content change does not
     * reset undo and redo availability; onContentChanged clears it again.
     */
    private var isSaving = false
    /**
     * Cleared when the view is detached from its window.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    /**
     * Posted 200 ms late by scheduleRefresh and schedulePendingTask and removed by
     * stopShowKeyboard; the web view is checked again because it may have gone away during the
     * delay.
     */
    private val refreshRunnable = Runnable {
        if (!this@RichTextComposerCe.isWebViewAvailable()) {
            return@Runnable
        }
        KeyboardUtils.showKeyboard(context, this@RichTextComposerCe.webView)
    }
    /** The configuration changed (rotation, screen size) since the editor was built. */
    private val configChanged = AtomicBoolean()

    /**
     * Progress subjects for running resource downloads, keyed by download URL; publishProgress
     * feeds them and completeResourceDownload completes and removes them.
     */
    private val downloadSubjects = HashMap<String, io.reactivex.subjects.PublishSubject<Float>>()

    /**
     * Time of the last ink-editor request, used by startInkEditor to drop requests arriving within
     * 500 ms.
     */
    private var lastEventTime: Long = 0

    /**
     * Set in the constructor and changed by switchEditor; it selects the page URL, the init
     * script, the margin commands and the Uno-specific behaviour throughout.
     */
    protected var editorType: EditorMode

    @JvmField
    val commandDispatcher: CeCommandDispatcher
    /**
     * Built on the command dispatcher and passed to the event router with the attachment
     * collection.
     */
    private val attachmentWaveQueue: AttachmentWaveQueue
    /**
     * Tracks undo and redo availability; the web view uses it as its undo manager and
     * getUndoManager returns it.
     */
    protected val jsBridgeHelper: UndoRedoController
    /**
     * Routes page events. Its context holds the current bridge as ceSession, the editor type, the
     * active flag and the resource cache, which loadEditorBridge, switchEditor and parseResources
     * keep current.
     */
    @JvmField internal val eventHandler: CeEventRouter

    /**
     * Told of every focus change before anything else in onFocusChanged.
     */
    private var booleanCallback: Consumer<Boolean>? = null
    /**
     * Created in onPause and counted down once the stats answer has been applied;
     * onSaveInstanceState2 waits on it so the saved selection is current.
     */
    protected lateinit var initLatch: CountDownLatch
    /**
     * Full-screen content shown by the web page: the container added to the decor view and the
     * callback to notify when it is hidden.
     */
    private var customViewContainer: FrameLayout? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Replaced when the editor is switched; null until loadEditorBridge has run.
     */
    var bridge: CeJavascriptBridge? = null
    /**
     * The note header container; it is moved up as the page scrolls and its height sets
     * activeIndex and the editor's top margin.
     */
    protected var editorContainer: ViewGroup? = null
    internal var fakeScrollbar: FakeScrollbar? = null
    /**
     * Kept so a key listener set before the web view exists, or after detach, can be applied to
     * the web view on attach.
     */
    internal var keyListener: View.OnKeyListener? = null
    var webView: CeWebView? = null
    /**
     * Set by switchEditor and fired once, through message 102, after the new page finishes
     * loading; it is cleared after firing.
     */
    private var editorSwitchListener: RichTextComposer.EditorSwitchCallback? = null
    /**
     * The root view the ink container was added to; removeInk takes the container out of it again.
     */
    private var containerView: ViewGroup? = null
    /**
     * CE reference of the attachment being opened or edited. removeAttachment and
     * replaceAttachment act on it, insertAttachmentAsync inserts after it, and it is cleared when
     * the page reports that resource removed.
     */
    private var attachmentEditRef: String? = null
    private var focusChangeListener: ViewTreeObserver.OnGlobalFocusChangeListener? = null
    private var headerLayoutListener: View.OnLayoutChangeListener? = null
    private var headerLayoutContainer: View? = null
    private var focusRunnable: Runnable? = null
    protected var composerHelper: ComposerHelper? = null
    protected var composerCallback: ComposerHelper.Callback? = null

    // 101: switch to the content loading state in msg.obj, 102: notify the pending editor switch observer
    @SuppressLint("HandlerLeak")
    @JvmField internal var uiHandler: Handler = object : Handler() {
        // Messages arriving after the fragment has exited are dropped, so a delayed loading-state
        // change (such as the timeout scheduled when state 2 is entered) cannot show dialogs over
        // a closed note.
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
                    editorSwitchListener!!.onSwitchComplete()
                    editorSwitchListener = null
                }
            } else {
                // The target state travels in obj and a dialog or message id in arg1; it is
                // applied with no delay, so it passes through the normal rejection rules.
                switchContentLoadingState(message.obj as Int, 0L, message.arg1)
            }
        }
    }

    /**
     * The order of steps matters: editorType must be final before CeEventRouter is built, because
     * EventHandlerContext captures it, and commandDispatcher must exist before the wave queue and
     * router that use it.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initLayout()
        // Inflated without attaching (false) and then added to this view explicitly; its buttons
        // use the listener from createClickListener.
        formatBar = RichTextBarController(LayoutInflater.from(context).inflate(R.layout.rich_text_format_bar, this, false).also { addView(it) }, createClickListener())
        setRichTextEnabled(true)
        jsBridgeHelper = UndoRedoController(this)
        if (!isInEditMode) {
            val fragment = fragment
            if (fragment != null) {
                (fragment as CeNoteFragment).setupToolbar()
            }
        }
        // Only an active account consults the editor loader; an IllegalStateException while
        // resolving the hook or reading the editor leaves the default editor.
        if (AccountViewUtils.getAccount(this).isActive) {
            try {
                ComponentResolver.getFromContext(
                    context,
                    ComposerHook::class.java,
                ).apply(this)
                editorType = ceLoader!!.getCurrentEditor()
            } catch (e: IllegalStateException) {
                editorType = EditorMode.defaultEditor
            }
        } else {
            editorType = EditorMode.defaultEditor
        }
        // Later checks override earlier ones: a note that is both a mind map and in a PelteLio
        // fragment ends as CE_PESO, and an editor type supplied by the fragment wins over all of
        // them.
        if (isMindMapNote) {
            editorType = EditorMode.MIND_MAP
        }

        if (isPelteLio) {
            editorType = EditorMode.CE_PESO
        }

        if (isAiMediaNote()) editorType = EditorMode.AI_MEDIA
        (fragment as? CeNoteFragment)?.getEditorType()?.let { editorType = it }

        val pipeline = ActionNotificationPipeline(SnackbarActionNotificationFactory(this))
        // Responses are handled on the main thread and are forwarded to the page as
        // RESOLVE_ACTION_NOTIFICATION only while a bridge exists; otherwise the response is
        // dropped.
        pipeline.observeResponses().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
            io.reactivex.functions.Consumer<ActionNotificationResponse> { response ->
                if (bridge != null) {
                    val message = eventParser!!.toMessage(response)
                    val command = CeJavascriptCommand.CommandBuilder(CeCommand.RESOLVE_ACTION_NOTIFICATION)
                    command.setData(message)
                    bridge!!.execCommand(command, true, null)
                }
            },
            io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
            io.reactivex.internal.functions.Functions.EMPTY_ACTION,
            io.reactivex.internal.functions.Functions.emptyConsumer(),
        )
        commandDispatcher = CeCommandDispatcher(context)
        attachmentWaveQueue = AttachmentWaveQueue(commandDispatcher)
        // The final flag tells the router whether this composer is a ReviewComposer.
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

    /**
     * Runs on the UI handler. With a selection present an empty position is sent, so the page
     * keeps its own selection; without one the last selection is sent for the page to reapply.
     */
    internal fun restoreEditorFocus() {
        // Manual reposition to previous selection/cursor
        val position = if (selection != null) {
            JSONObject()
        } else {
            JsonBuilder.of("selection", lastSelection)
        }

        uiHandler.post(
            object : Runnable {
                override fun run() {
                    // While the user is searching in the note, focus is left alone so the search
                    // keeps its matches in view.
                    val isFragmentDetached = fragment.isMFindingInNote
                    if (isFragmentDetached) {
                        logger.debug(
                            "restoreEditorFocusIfNecessary(): user is in the middle of searching in note, no need to restore focus",
                            null,
                        )
                        return
                    }
                    var show = false
                    applyScrollStateWithCallback(position, false, null)
                    // The keyboard is shown only without a hardware keyboard and when editing is
                    // not disabled, and only through the delayed refreshRunnable after the web
                    // view has taken focus.
                    if (!hasHardwareKeyboard() && !isEditingDisabled()) {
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

    /**
     * Internal builds log the full stats; other builds print every value except firstLine, which
     * is replaced by its length, so a first line of "Meeting notes" logs as 13.
     */
    private fun toLoggableJson(obj: JSONObject): String {
        val appFeatures = AccountUtils.features()
        if (appFeatures.isInternalBuild()) {
            return obj.toString()
        }
        val sb = StringBuilder("{")
        val iterator = obj.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            sb.append("").append(key).append("")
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

    /**
     * True only when the fragment's banner exists and equals ContentClass.MARKER.
     * getCyriLinAppData returns nothing otherwise, and currentCaretPosition adds the CyriLin
     * editor offset only in this case.
     */
    fun isEditingDisabled(): Boolean {
        return fragment != null && (fragment as CeNoteFragment).createBanner() != null && fragment.createBanner() == ContentClass.MARKER
    }

    private fun loadEditorBridge() {
        // Mind-map notes get a MindmapJsInterface and every other note a CeJavascriptBridge.
        // Whichever is built is published to the router, the dispatcher and the page under the
        // name noteEditor; reloadEditor and switchEditor remove that name before loading again.
        if (webView == null) {
            return
        }
        if (isMindMapNote) {
            bridge?.setActive(true)
            logger.error("loadCe MindJavascriptBridge", null)
            bridge = MindmapJsInterface(
                this, eventParser, uiHandler, webView,
                ClipboardHandler(context, fragment),
                activity, AccountViewUtils.getAccount(this), firebase,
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
                AccountViewUtils.getAccount(this),
                firebase,
                this,
            )
        }
        eventHandler.context.ceSession = bridge
        // Debug mode follows the mind-map flag.
        bridge!!.debugMode = isMindMapNote
        commandDispatcher.setEditor(bridge)
        webView!!.addJavascriptInterface(bridge, "noteEditor")
    }

    // Maps recognized item rects from recognition image coordinates onto each resource's bounds in the note.
    private fun applyImageHighlights(recoResult: AttributeMap, resourceBounds: JSONObject, highlights: JSONArray) {
        // Resource bound keys are paths, and only their last segment is used as the hash: a key
        // a/b/3f2c becomes 3f2c. Any missing key or value abandons the remaining matches through
        // the JSONException handler.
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
                    // Recognition coordinates are scaled to the resource's box: a box from left
                    // 100 to right 300 (width 200) over a recognition width of 400 gives scaleX
                    // 0.5, so an item at left 40 lands at 40 * 0.5 + 100 = 120.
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
                    // One array of rects per matched resource is appended, in the order of
                    // resourceMatches.
                    highlights.put(rects)
                }
            }
        } catch (e: JSONException) {
            logger.error("Can't parse image highlight info", e)
        }
    }

    /**
     * True while a task waits in runWhenReady or runAfterRender; updateMargin does nothing until
     * that task clears it.
     */
    var commandPending = false

    /**
     * Cache for getCyriLinAppData and currentCaretPosition; once set it is reused without another
     * load.
     */
    var cyrilinData: CyriLinAppData? = null

    var previousAttachments = AttachmentCollection()

    protected var shouldDoSelectAll = false

    var charsWithoutSpaces = 0

    private fun openInkEditor(layout: View?, inkSignatureAttachment: Attachment?, saveState: Boolean) {
        // The ink container is placed under the layout's root view, so without a layout nothing
        // can be shown.
        if (layout == null) {
            LOGGER.error("startInkEditorWithAttachment(): layout is null", null)
            return
        }
        LOGGER.debug("startInkEditorWithAttachment() and save instanced state:$saveState", null)
        // Throws while storage migration runs; from startInkEditor that exception is caught and
        // the ink result is discarded.
        StorageMigrationJob.throwIfStorageMigrationRunning()
        hideKeyboard()
        fragment.dismissTooltip()
        var restoreInstanceState = saveState
        val inkBlocks = ArrayList<InkBlock>()

        // Rebuilt on every open, so getInkResultAndSave compares the returned blocks only with
        // what this open handed over.
        attachments2.clear()
        // The origin is decided in order: an owned pen-kit note with pen-kit support, then the
        // opened attachment's own signature flag, then the global ink setting.
        val huaweiOrigin =
            if (isOwnedByCurrentUser && InkSettings.isHuaweiPenKitSupported()) {
                true
            } else if (inkSignatureAttachment != null && inkSignatureAttachment.mInkSignature != null) {
                inkSignatureAttachment.mInkSignature?.isHuawei == true
            } else {
                InkSettings.isHuaweiInkEnabled()
            }
        if (inkSignatureAttachment == null) {

            // A new drawing starts from a single empty block, which is then the selected one
            // (index 0).
            inkBlocks.add(InkBlock(null, null, null, null))
            signatureSelectedIndex = inkBlocks.size - 1
        } else {

            //find the selected ink block index
            signatureSelectedIndex = 0
            // Only attachments with an ink signature become blocks. On the isHuawei path only the
            // selected block is handed over; otherwise every block whose signature is not isHuawei
            // is. Selection needs equal hash bytes and CE reference, and both must be
            // AttachmentCe.
            for (candidate: Attachment? in attachments.getAttachments()) {
                if (candidate != null && candidate.mInkSignature != null) {
                    val isAttachmentCe = candidate is AttachmentCe
                    val inkBlock = if (isAttachmentCe) {
                        InkBlock((candidate as AttachmentCe).mCeReference, candidate.getUri(), candidate.mMime, candidate.mResourceHash)
                    } else {
                        InkBlock(null, candidate.getUri(), candidate.mMime, candidate.mResourceHash)
                    }
                    val isSelected =
                        if (inkSignatureAttachment is AttachmentCe && isAttachmentCe) {
                            Arrays.equals(
                                (inkSignatureAttachment as AttachmentCe).mResourceHash,
                                (candidate as AttachmentCe).mResourceHash
                                ) && (inkSignatureAttachment as AttachmentCe).mCeReference.equals(
                                candidate.mCeReference
                                )
                        } else {
                            false
                        }
                    if (huaweiOrigin) {
                        if (isSelected) {
                            inkBlocks.add(inkBlock)
                            attachments2.add(candidate)
                        }
                    } else {
                        if (!candidate.mInkSignature.isHuawei) {
                            inkBlocks.add(inkBlock)
                            attachments2.add(candidate)
                        }
                    }
                    if (isSelected) {
                        // The selected index counts positions in inkBlocks, not in the attachment
                        // collection: with ink attachments A and B where B is selected, the blocks
                        // are [A, B] and the index is 1.
                        signatureSelectedIndex = inkBlocks.size - 1
                    }
                }
            }
        }
        val fragmentManager = activity.supportFragmentManager
        val transaction = fragmentManager.beginTransaction()

        // Restoring reuses the fragment already tagged INK_CONTROL_FRAGMENT; a cast failure is
        // only logged, and if none is found a fresh fragment is built instead.
        if (restoreInstanceState) {
            try {
                inkFragment = if (InkSettings.isHuaweiInkEnabled()) {
                    fragmentManager.findFragmentByTag("INK_CONTROL_FRAGMENT") as ENInkHuaWeiControlFragment?
                } else {
                    fragmentManager.findFragmentByTag("INK_CONTROL_FRAGMENT") as ENInkControlFragment?
                }
            } catch (cce: Exception) {
                LOGGER.error("ClassCastException ENInkControlFragment", null)
            }

            if (inkFragment == null) {
                restoreInstanceState = false
            }
        }

        // A fresh fragment gets the blocks, selected index, test mode, page size and storage
        // directory. Without an ink directory a toast is shown and the method returns before any
        // transaction.
        if (!restoreInstanceState) {
            resetInk()

            inkFragment = if (huaweiOrigin) {
                ENInkHuaWeiControlFragment()
            } else {
                ENInkControlFragment()
            }
            if (huaweiOrigin) {
                InkSettings.setHuaweiInkActive(true)
            } else {
                InkSettings.setHuaweiInkActive(false)
            }
            inkFragment?.setSelectedIndex(signatureSelectedIndex)
            inkFragment?.setInkBlocks(inkBlocks)
            inkFragment?.setTestMode(AppPrefs.TestPrefs.INK_TEST_MODE.value)
            inkFragment?.setPageSize(PUSizeF(inkWidth.toFloat(), inkHeight.toFloat()))

            try {
                inkFragment?.setStorageDirectory(File(AccountUtils.file().getInkDirectory()))
            } catch (e: FileNotFoundException) {
                LOGGER.error("startInkEditorWithAttachment()::", e)

                ToastUtils.show(R.string.operation_failed, 1, 0)
                return
            }
        }

        // Stats are applied with resetChanges true so the selection is recorded before the ink
        // overlay covers the editor.
        if (isBridgeAvailable()) {
            bridge!!.queryCommandValue(
                CeJavascriptCommand.CommandBuilder(CeCommand.STATS),
                false,
                object : Consumer<String> {
                    override fun accept(stats: String) {
                        applyStats(stats as String, true)
                        LogUtil.appendAndLog(
                            StringBuilder("******* startInkEditorWithAttachment(): processed stats! "),
                            selection.toString(), LOGGER, null
                        )
                    }
                }
            )
        }

        inkFragment?.setSavedState(inkBundle)
        // Closing saves whatever blocks the control returns and restores editor focus; an
        // exception before a control exists discards the edit; instantiation shows the container,
        // turns on ink mode and hides the keyboard.
        inkFragment?.setInkControlListener(object : InkControl2 {
            override fun requestToCloseControl(
                controls: InkControl?,
                inkOffset: Long,
                jsPageName: String?,
                reason: InkControl2.CloseReason
            ) {
                LOGGER.debug("requestToCloseControl()::reason=$reason::pageName=$jsPageName", null)
                val blocks = controls?.getInkBlocks(true)
                getInkResultAndSave(blocks, reason)
                if (controls != null) {
                    restoreEditorFocus()
                }
            }

            override fun onInkClosing() {
                inkClosing.set(true)
            }

            // Both offsets are reported as zero, so the ink page is not shifted relative to the
            // editor.
            override fun getInkOffset(offsets: IntArray?): Int {
                return if (offsets != null) {
                    offsets[0] = 0
                    offsets[1] = 0
                    0
                } else {
                    0
                }
            }

            override fun onInkControlException(e: InkException) {
                LOGGER.error("onInkControlException", e)
                CrashReporter.reportException(e)

                if (inkControl == null) {
                    getInkResultAndSave(null, InkControl2.CloseReason.ReasonDiscard)
                }
            }

            override fun onInkControlInstantiated(inkControl: InkControl) {
                LOGGER.debug("onInkControlInstantiated()", null)
                this@RichTextComposerCe.inkControl = inkFragment!!.getInkControl()
                inkContainer.visibility = View.VISIBLE
                inkContainer.requestFocus()
                setInkMode(true)
                hideKeyboard()
            }

            override fun onInkControlRefresh() {
                if (fragment.isAttachedToActivity) {
                    // The pending refresh is removed before being posted so at most one is queued,
                    // and it is not posted again once the fragment has left its activity.
                    uiHandler.removeCallbacks(pendingRunnable)
                    uiHandler.post(pendingRunnable)
                } else {
                    uiHandler.removeCallbacks(pendingRunnable)
                }
            }

            override fun getInkHeightAdjustment(height: Int, isActualHeight: Boolean): Int {
                return 0
            }

            override fun isInkBlocking(): Boolean {
                return false
            }
        })

        if (!restoreInstanceState) {
            // The isHuawei fragment is added after 100 ms, and only if it is not yet added, first
            // removing any fragment holding the same tag; the other fragment is added at once.
            // commitAllowingStateLoss avoids the exception Android raises for commits after state
            // is saved.
            if (inkFragment is ENInkHuaWeiControlFragment) {
                uiHandler.postDelayed(
                    object : Runnable {
                        override fun run() {
                            if (!this@RichTextComposerCe.inkFragment!!.isAdded) {
                                val fragment =
                                    fragmentManager.findFragmentByTag("INK_CONTROL_FRAGMENT")
                                if (fragment != null) {
                                    transaction.remove(fragment)
                                }
                                transaction.add(
                                    inkContainer.id,
                                    this@RichTextComposerCe.inkFragment!!,
                                    "INK_CONTROL_FRAGMENT"
                                )
                                transaction.commitAllowingStateLoss()
                                this@RichTextComposerCe.fragment.refreshToolbar()
                            }
                        }
                    },
                    100
                )
            } else {
                transaction.add(inkContainer.id, inkFragment!!, "INK_CONTROL_FRAGMENT")
                transaction.commitAllowingStateLoss()
                this@RichTextComposerCe.fragment.refreshToolbar()
            }
        }

        // Stays null until onInkControlInstantiated supplies the control; an exception arriving
        // before then discards the edit.
        inkControl = null
        inkContainer.visibility = View.VISIBLE
        // The container is moved under the root with MATCH_PARENT in both directions, so it covers
        // the whole note.
        containerView = layout.findViewById(R.id.root)
        if (containerView != null) {
            ViewUtil2.removeFromParent(inkContainer)
            containerView!!.addView(inkContainer, FrameLayout.LayoutParams(-1, -1))
        }

        // While this is set, setSelection ignores non-forced updates, onKeyDown offers keys to the
        // ink page first, and the open state is saved as in_ink.
        inkOpen = true

        LOGGER.debug("ink is open+++++++++++++++++++", null)

    }

    /**
     * Start ink editor and open an optional attachment
     */

    private fun startInkEditor(attachment: Attachment?) {
        // ignore a request that comes within 500 ms of the previous one
        var eventExpired = false
        // The timestamp is refreshed even for an ignored request, so a steady stream of taps 300
        // ms apart keeps being ignored after the first one opens the editor.
        val currentTimeMillis = System.currentTimeMillis()
        if (lastEventTime + 500 > currentTimeMillis) {
            eventExpired = true
            lastEventTime = System.currentTimeMillis()
        } else {
            lastEventTime = System.currentTimeMillis()
        }
        if (eventExpired) {
            return
        }
        setStartInkEditor(true)
        try {
            LOGGER.debug("startInkEditorWithAttachment()", null)
            fragment.onEditModeChanged(false)
            openInkEditor(fragment.view, attachment, false)
        } catch (e: Exception) {
            LOGGER.error("startInkEditorWithAttachment", e)
            CrashReporter.reportException(e)
            // Any failure while opening is treated as a discard, so the half-opened ink state is
            // taken down.
            getInkResultAndSave(null, InkControl2.CloseReason.ReasonDiscard)
        }
    }

    /**
     * True only when the fragment's banner content class equals that of
     * ContentClass.HUAWEI_PEN_KIT_NOTE.
     */
    private val isOwnedByCurrentUser: Boolean
        get() {
            val noteFragment: CeNoteFragment? = fragment
            return noteFragment != null && noteFragment.createBanner() != null && ContentClass.HUAWEI_PEN_KIT_NOTE.contentClass.equals(noteFragment.createBanner()?.contentClass)
        }

    /**
     * throttleLast passes only the latest value in each 500 ms window: 0.1, 0.2 and 0.35 arriving
     * within one window deliver just 0.35. Each value marks the attachment as loading with that
     * progress and pushes a one-item update; the key is removed when the subject finishes.
     */
    private fun trackDownloadProgress(key: String, attachment: Attachment) {
        val progressSubject: io.reactivex.subjects.PublishSubject<Float> = io.reactivex.subjects.PublishSubject.create()
        progressSubject.throttleLast(500L, TimeUnit.MILLISECONDS).subscribeOn(RxSchedulers.mainThread()).doFinally {
                downloadSubjects.remove(key)
            }.subscribe({ progress: Float ->
                (attachment as AttachmentCe).mProgress = progress
                attachment.mDownloadState = AttachmentState.loading
                val list: MutableList<AttachmentCe> = ArrayList()
                list.add(attachment)
                Logger2.logDebug(
                    "downloadResource():: update " + key,
                    ", " + HttpClientFactory.describeState() + ", " + attachment.toString()
                )
                commandDispatcher.updateResources(list, true, true, true, isAiMediaNote())
            }, IoSchedulers.ERROR_CONSUMER, IoSchedulers.EMPTY_ACTION, IoSchedulers.emptyConsumer())
        downloadSubjects[key] = progressSubject
    }

    private fun openAttachment(attachment: Attachment) {
        // Editable notes open the attachment in the ink editor; otherwise the fragment shows its
        // not-editable warning.
        if (fragment.isEditable2) {
            onEditAttachment(attachment)
        } else {
            fragment.showNotEditableWarning()
        }
    }

    /**
     * The JSON needs a reference and a hash known to the attachment collection, or nothing opens.
     * A missing ink signature is parsed from the href and mime first, so ink can be recognised
     * from the page's data.
     */
    @Throws(JSONException::class)
    fun openAttachment(json: JSONObject) {
        val action = json.optString("action")
        val eventType = json.optString("eventType")
        clearWebViewFocus()

        attachmentEditRef = json.getString("reference")
        val attachment: Attachment? = attachmentFromJson(json)
        if (attachment == null) {
            logger.debug("onOpenAttachment attachment is null", null)
            return
        }

        try {
            if (attachment.mInkSignature == null) {
                val href = json.optString("href")
                val mime = json.optString("mime")
                attachment.mInkSignature = InkSignature.parse(context, Uri.parse(href), mime)

                if (attachment.mInkSignature == null) {
                    logger.debug("onOpenAttachment income mInkSignature == null", null)
                } else {
                    logger.debug("onOpenAttachment income mInkSignature :" + attachment.mInkSignature, null)
                }
            } else {
                logger.debug("onOpenAttachment mInkSignature : " + attachment.mInkSignature, null)
            }
        } catch (e: Exception) {
            logger.error("onOpenAttachment error: $e", null)
        }

        logger.debug("onOpenAttachment $attachment", null)

        // A long press or an android-context action goes to the listener's attachment menu instead
        // of opening the attachment.
        if ("android-context" == action || "press" == eventType) {
            (composerListener as NewNoteFragment.ComposerListener).onAttachmentClicked(
                attachment
            )
        } else {
            val inkSignature = attachment.mInkSignature
            if (inkSignature == null) {
                // 普通附件
                fragment.viewAttachment(attachment, false, false)
            } else {
                // isHuawei ink, or an owned pen-kit note, opens in the ink editor only where
                // pen-kit support exists and is shown as a plain attachment elsewhere; other ink
                // always opens in the standard ink editor.
                if (inkSignature.isHuawei || isOwnedByCurrentUser) {
                    // handwriting opened in the Huawei editor when it is available
                    if (InkSettings.isHuaweiPenKitSupported()) {
                        InkSettings.setHuaweiInkActive(true)
                        Tracker.trackEvent("handwriting", "open_handwriting_note", "huawei", 0L)
                        openAttachment(attachment)
                    } else {
                        fragment.viewAttachment(attachment, false, false)
                    }
                } else {
                    InkSettings.setHuaweiInkActive(false)
                    Tracker.trackEvent("handwriting", "open_handwriting_note", "obnevio", 0L)
                    openAttachment(attachment)
                }
            }
        }
    }


    /**
     * Returns a preview only for a history-preview fragment with a guid and a non-negative
     * native_history_usn extra. Any load failure returns null, so buildContent keeps the note's
     * stored ENML.
     */
    @WorkerThread
    private fun fetchNativeHistoryPreview(account: Account2?, guid: String?): NativeHistoryContent? {
        if (fragment == null || !fragment.isHistoryPreview() || TextUtils.isEmpty(guid)) {
            return null
        }

        val activity = if (fragment.getOwnerActivityCompat() != null) fragment.getOwnerActivityCompat() else this.activity
        if (activity?.intent == null) {
            return null
        }

        val historyId = activity.intent.getIntExtra("native_history_usn", -1)
        if (historyId < 0) {
            return null
        }

        return try {
            val repository = if (fragment is CeNoteFragment) {
                (fragment as CeNoteFragment).getNativeHistory()
            } else {
                NoteHistoryRepository(context.applicationContext)
            }
            repository!!.getOrLoadNote(account!!, guid!!, historyId, fragment.isEditable2)
        } catch (e: Exception) {
            LOGGER.error("native history preview content", e)
            null
        }
    }

    private fun tryScrollToOffset(offset: Int, retryCount: Int) {
        // At most 10 attempts, 100 ms apart, about one second in total; scrollToOffset ends the
        // chain sooner once the position is within 50 px.
        if (retryCount >= 10) {
            Logger2.logDebug("tryScrollToOffset reached max count!")
            return
        }
        uiHandler.postDelayed(
            {
                scrollToOffset(
                    this,
                    offset,
                    retryCount
                )
            },
            100
        )
    }

    private fun restoreReadingProgress(retryCount: Int) {
        // Progress is stored as a percentage and divided by 100, so 40 becomes 0.4. A stored pixel
        // offset takes precedence; only when the offset is 0 and the ratio is positive is a ratio
        // scroll tried, at most 5 times.
        val guid = noteGuid
        val progress =
            NoteReviewViewModel.getReadingProgressLive().value?.find {
                it.guid == guid
            }?.progress?.toFloat() ?: 0f

        val offset =
            NoteReviewViewModel.getReadingProgressLive().value?.find {
                it.guid == guid
            }?.localOffset ?: 0
        if (Logs.isLoggable(3, null)) {
            Logs.log(3, null, null, "recordNoteProgress getProgress ,guid:" + guid + ",progress:" + progress + ", offset " + offset)
        }
        val pair = Pair2(progress / 100, offset)
        if (pair.second != 0) {
            if (isWebViewAvailable() && webView != null) {
                val positionY = pair.second
                // The first scroll is made at once, and the retries then check the position again
                // while the page may still be growing.
                webView!!.scrollTo(0, positionY)
                saveScrollState()
            }
            tryScrollToOffset(pair.second, 0)
        } else if (pair.first > 0) {
            if (retryCount >= 5) {
                Logger2.logDebug("tryScrollToProgress reached max count!")
                return
            }
            uiHandler.postDelayed({ scrollToProgress(this, pair.first, retryCount) }, 100)
        }
    }

    private fun findInkAttachment(
        inkSignature: InkSignature?,
        attachments: Collection<Attachment>
    ): Attachment? {
        // Matches by the name field of the signature JSON, among attachments of mType 11 (the type
        // createInkAttachment gives new ink attachments); the first match wins.
        if (inkSignature == null) {
            return null
        }

        try {
            val inkNotePageName = inkSignature.toJson().optString("name")
            for (attachment: Attachment in attachments) {
                if (attachment.mType == 11) {
                    val attachmentSignature = attachment.mInkSignature
                    if (attachmentSignature != null) {
                        val attachmentPageName = attachmentSignature.toJson().optString("name")
                        if (LocaleUtils.safeEquals(inkNotePageName, attachmentPageName)) {
                            return attachment
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            // if we can't parse inkPageName, we treat it as not found
            LOGGER.debug("Can't parse inkPageName", e)
        }

        return null
    }

    /**
     * Perform a stats update and optionally run a task
     */
    private fun updateStats(runnable: Runnable?) {
        // The stats query is sent immediately only when a follow-up task is waiting on the answer.
        if (!isBridgeAvailable()) {
            return
        }

        LOGGER.log(5, "updateStats(): ")
        bridge!!.queryCommandValue(
            CeJavascriptCommand.CommandBuilder(CeCommand.STATS),
            runnable != null,
            object : Consumer<String> {
                override fun accept(stats: String) {
                    applyStats(stats as String, false)
                    runnable?.run()
                }
            }
        )
    }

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

        override fun toString(): String {
            // In offline mode the default toString is used, so note bodies and yDocs are not
            // written into logs.
            return if (Evernote.isOfflineMode()) super.toString() else "ContentFromCe{" +
                    "success=" + success +
                    ", enml='" + enml + '\'' +
                    ", yDoc='" + yDoc + '\'' +
                    ", commentYDoc='" + commentYDoc + '\'' +
                    '}'
        }
    }

    /**
     * Content class source for isCyriLinNote and isCyriLinSsc; it must be assigned before either
     * is called.
     */
    protected lateinit var draft: MetaInfo

    /**
     * Scroll position and scroll range recorded by saveScrollState after a restore scroll.
     */
    @JvmField
    var savedScrollY = 0

    @JvmField
    var savedScrollRange = 0

    /** Records where the web view stands now (after a scroll to a stored reading position). */
    fun saveScrollState() {
        val view = webView ?: return
        savedScrollY = view.scrollY
        savedScrollRange = view.computeVerticalScrollRange()
    }

    /**
     * One of the conditions isCreateTemplateEnabled reads.
     */
    private var isContentEmpty = true
    /**
     * Reads the note content from the editor, resubmitting with the crypt info when the
     * editor asks for it.
     */
    @WorkerThread
    private fun getEnmlFromCe(params: AttributeMap): ContentFromCe {
        // Waits without a timeout (-1). A failed answer carrying cryptInfo stores it on the
        // fragment, adds it to the params and asks again, so a note needing decryption takes two
        // round trips. Every other failure returns content with success false.
        var content = ContentFromCe()
        if (!isBridgeAvailable()) {
            try {
                CrashLog.log("getEnmlFromCE::bridge not available, returning empty")
                CrashReporter.reportException(IllegalStateException("getEnmlFromCE::bridge not available, returning empty"))
            } catch (ignored: Throwable) {
            }
            return content
        }
        try {
            val result = bridge!!.queryCommandValueSynchronous(CeCommand.RTE_CONTENT, params.build(), -1L)
            if (result == null) {
                logger.error("getEnmlFromCE::Failed enml got null ", null)
                return content
            }
            try {
                logger.info("getEnmlFromCE:: result length " + result.length, null)
                val json = JSONObject(result)
                // Parsed twice: JSONObject to look for cryptInfo, and Gson for the typed fields.
                content = Gson().fromJson(result, ContentFromCe::class.java)
                if (content.success) {
                    return content
                }
                if (!json.has("cryptInfo")) {
                    throw JSONException("Unexpected JSON structure")
                }
                val cryptInfo = json.get("cryptInfo") as JSONArray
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
     * The answer goes to RichTextLoadConsumer together with fromCe and the callback.
     */
    fun requestResources(fromCe: Boolean,
                                  callback: Consumer<String>?) {
        if (!isBridgeAvailable()) {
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
                                callback: Consumer<Int?>?) {
        // RTE_FOCUS when rte is true and plain FOCUS otherwise. pendingCount rises before sending
        // and falls in the answer, which is how onStyleChange knows a focus is still unresolved.
        val cmd = CommandBuilder(when (rte) {
            true -> CeCommand.RTE_FOCUS
            else -> CeCommand.FOCUS
        })

        if (command != null) {
            cmd.setData(command)
        }

        logger.debug("requestRTEFocus(): INCREMENT to " + pendingCount.incrementAndGet(), null)

        bridge!!.execCommand(cmd, immediately, object : Consumer<Int?> {
            override fun accept(integer: Int?) {
                logger.debug("requestRTEFocus(): DECREMENT to " + pendingCount.decrementAndGet(), null)
                callback?.accept(integer)
            }
        })
    }

    /**
     * Reads the marker app-data entry from the note store only while the network is connected;
     * offline or on any error the result is null.
     */
    private fun getSharedNoteCyriLinAppData(): String? {
        var result: String? = null
        try {
            if (NetworkUtil.isNetworkConnected()) {
                val session = EvernoteService.getSession(Evernote.getAppContext(), fragment!!.getAccount().getInfo())
                result = session.getSyncConnection().getNoteStore()
                    .getNoteApplicationDataEntry(session.getAuthenticationToken(), noteGuid, "obnevio.marker")
                logging3.Timber.d { "getSharedNoteCyriLinAppData from NoteStore =$result" }
            }
        } catch (e: Exception) {
            logging3.Timber.e(e) { "getSharedNoteCyriLinAppData error" }
        }
        return result
    }

    private fun handleAttachment(attachment: Attachment, action: String?, ref: String?, afterRef: String?): String {
        // Returns the attachment's hex hash, which callers use as the collection key, or "" when
        // the bridge is unavailable. Once the page acknowledges the resource, a forced draft save
        // runs.
        logger.debug("handleAttachment() $action ref=$ref", null)
        if (!isBridgeAvailable()) {
            logger.error("handleAttachment() returned null because bridge is not available", null)
            return ""
        }
        val hash = HexUtil.formatHexString(attachment.mResourceHash, false)
        val params = attachment.toAttributeMap(hash, fragment!!.isLinkedNote(), true, true, isAiMediaNote())
        params.put("action", action)
        // PelteLioFragment attachments are announced as already loaded and uploading.
        if (fragment is PelteLioFragment) {
            params.put("state", AttachmentState.loaded.toString())
            params.put("metaexist", true)
            params.put("uploadstate", "uploading")
        }
        if (!TextUtils.isEmpty(attachment.getEnml())) {
            params.put("enml", attachment.getEnml())
        }
        val thumbnailBase64 = attachment.thumbnailBase64
        if (thumbnailBase64 != null) {
            params.put("baseUrl", thumbnailBase64)
        }
        // With a target reference the resource replaces that node; with neither a reference nor a
        // selection the caret is first moved to the bottom, so the attachment lands at the end of
        // the note.
        if (ref != null) {
            params.put("reference", ref)
        } else if (selection == null) {
            logger.debug("handleAttachment(): RTE_FOCUS " + CrashReporter.getStackTraceText(5), null)
            requestRTEFocus(AttributeMap.of("pos", "bottom"), false, true, null)
        }
        // afterRef is sent only while that reference is still in the collection, so a removed
        // neighbour does not misplace the insert.
        if (afterRef != null && attachments.getByReference(afterRef) != null) {
            params.put("afterRef", afterRef)
            logger.debug("replaceAttachment():: added afterRef $afterRef", null)
        }
        val command = CommandBuilder(CeCommand.RESOURCES)
        command.setData(JSONArray().put(params.build()))
        bridge!!.execCommand(command, false, object : Consumer<Int?> {
            override fun accept(integer: Int?) {
                logger.debug("Attachment added as a resource to CE", null)
                saveContent(true)
            }
        })
        return hash
    }

    private fun createInkAttachment(block: InkBlock): AttachmentCe? {
        // Type 11 and an unknown length (-1). On an IOException a toast is shown and null is
        // returned, and getInkResultAndSave skips that block.
        var attachment: AttachmentCe? = null
        try {
            attachment = AttachmentCe(context, block.uri, 11, null, block.mime, -1L, null, block.hash)
            attachment.mCeReference = block.reference
            attachment.mInkSignature = InkSignature.compute(context, attachment.getUri(), attachment.mMime)
            attachment.mAppData = Bundle()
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
     * Every bridge command in this class checks this first and silently does nothing when it is
     * false.
     */
    open fun isBridgeAvailable(): Boolean = bridge != null && !bridgeShutdown

    open fun restoreEditorFocusIfNecessary() {
        if (showKeyboardOnResume) {
            logger.debug("restoreEditorFocusIfNecessary(): CE had focus, show Keyboard", null)
            restoreEditorFocus()
        }
    }

    /**
     * Deferred: nothing happens until the Completable is subscribed. An attached PelteLio fragment
     * uses PASTE; text that parses as a JSON object is sent as an object, so {"value":"a"} goes as
     * an object and plain hello as a string.
     */
    override fun pasteText(text: String): io.reactivex.Completable {
        val action = object : io.reactivex.functions.Action {
            override fun run() {
                if (TestPrefs.DELAY_TEXT_INSERT.value) {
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
     * Chooses init.js over init_classic.js in buildContent and enables the setup path for the
     * modern editors.
     */
    open fun isModernEditor(): Boolean {
        val mode = editorType
        return mode == EditorMode.CE_PESO || mode == EditorMode.AI_MEDIA
                || mode == EditorMode.CE_UNO || mode == EditorMode.CE_UNO_DOWNLOAD_LATEST
    }

    open fun restoreInkState(view: View, bundle: Bundle) {
        // Reopens the ink editor in restore mode, reusing the fragment left by the previous
        // instance.
        if (bundle.getBoolean("in_ink", false)) {
            openInkEditor(view, null, true)
        }
    }

    open fun isCreateTemplateEnabled(): Boolean {
        Log.d("isCreateTEmplateEnabled",
            "isCreateTemplateEnabled() mIsEmpty is:" + isContentEmpty +
                    " mCreateTemplateEnabled is:" + eventHandler.context.active +
                    " isNewNote is:" + fragment!!.isNewNote() +
                    " isUno is:" + isUnoNote())
        // Needs content, an active router context, an existing note and a Uno editor, all four.
        return !isContentEmpty && eventHandler.context.active && !fragment!!.isNewNote() && isUnoNote()
    }

    /**
     * Deferred until subscribed; the content is sent without immediately, and the callback gets
     * the page's answer.
     */
    open fun setContent(content: JSONObject, callback: Consumer<Int?>?): io.reactivex.Completable {
        val action = object : io.reactivex.functions.Action {
            override fun run() {
                val command = CommandBuilder(CeCommand.RTE_CONTENT)
                command.setData(content)
                bridge!!.execCommand(command, false, object : Consumer<Int?> {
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

    /** A maker (book excerpt) note: its content class carries the marker key. */
    open fun isCyriLinNote(): Boolean = draft.getContentClass()?.let { CyriLinRepository.isMakerKey(it) } == true

    open fun isCyriLinSsc(): Boolean {
        // A CyriLin note whose content class string is exactly obnevio.marker.ssc.
        return isCyriLinNote() && draft.getContentClass()?.asString() == "obnevio.marker.ssc"
    }

    open fun postWhenReady(runnable: Runnable) {
        // The runnable is wrapped in ClipperUpsellRunnable and runs once the web view reports it
        // is ready; without a web view it never runs.
        webView?.runWhenReady(ClipperUpsellRunnable(this, runnable))
    }

    /**
     * Any of a MindMapFragment, a mind-map block editor, or an editor already in MIND_MAP mode
     * counts.
     */
    open fun isMindMap(): Boolean {
        return fragment is MindMapFragment || isMindMapBlockEditor() || editorType == EditorMode.MIND_MAP
    }

    open fun insertSmartTable() {
        val current = fragment
        if (current is PelteLioFragment) {
            // As the insert panel's smart-table button: six cells, wide on tablets.
            val isWideView = TabletUtils.isTablet()
            // Tablets pass (2, 3) and phones (3, 2).
            commandDispatcher.insertSmartTable(if (isWideView) 2 else 3, if (isWideView) 3 else 2)
            (fragment as PelteLioFragment).dismissInsertPanel()
            (fragment as PelteLioFragment).refreshToolbar()
        }
    }

    open fun isMindMapBlockEditor(): Boolean {
        val current = fragment
        return current != null && current is MindMapBlockEditorFragment
    }
    /**
     * Loading state; switchContentLoadingState moves it. 7 is final, 6 may move only to 7, and
     * isContentLoaded reads 7.
     */
    var contentLoadingState = 1

    var selectedIndex = -1

    fun checkPelteLio() {
        val pelteLio = fragment is PelteLioFragment
    }

    override fun reload() {
        // The bridge's executors are reset and the selection is cleared before the page loads
        // again, so nothing from the old page is reapplied.
        if (isBridgeAvailable()) {
            bridge!!.resetExecutors()
        }
        setSelection(null)
        loadEditor()
    }

    /**
     * Builds a map of attachments keyed by their hash
     */
    @Throws(IOException::class)
    protected fun buildAttachmentMap(draftResources: List<DraftResource>?): Map<String, Attachment> {
        // Keyed by hash hex. A null list yields an empty map; for duplicate hashes the later
        // resource replaces the earlier one and a warning is logged.
        val map: MutableMap<String, Attachment> = HashMap()
        if (draftResources == null) {
            return map
        }

        for (dr in draftResources) {
            logger.info("buildAttachmentMap()::uri=" + dr.uri, null)
            val r = Attachment(context, 0, null, dr, false)
            if (map.put(r.hashHex, r) != null) {
                logger.warn("Duplicate attachment " + dr.uri, null)
            }
        }
        return map
    }

    /**
     * False on any exception while asking the account's UI helper.
     */
    val isSavedInAccount: Boolean
        get() {
            try {
                val uiHelper = fragment.account.getUiHelper()
                return uiHelper.hasNote(noteGuid, fragment.isLinkedNote())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

    override fun onPause() {
        // The keyboard is expected back if it was expected and content had loaded, or if the web
        // view has focus on a visible, synced note with a soft or hardware keyboard up. Example:
        // previously false, focused, visible, soft keyboard open, synced gives true.
        val prevShowKeyboard = showKeyboardOnResume
        if (fragment.mActivity != null) {
            showKeyboardOnResume = (prevShowKeyboard && isContentLoaded
                    || webView != null
                    && webView!!.hasFocus()
                    && fragment.isVisibleToUser()
                    && (fragment.mActivity.isSoftKeyboardVisible
                    || hasHardwareKeyboard()) && fragment.isSynced())
            logger.debug("onPause(): " + (webView != null && webView!!.hasFocus())
                    + " && " + (fragment.isVisibleToUser()) + " && ("
                    + (fragment.mActivity.isSoftKeyboardVisible) + " || "
                    + (hasHardwareKeyboard()) + ") && " + fragment.isSynced()
                    + " resulting with mShowKeyboardOnResume:" + prevShowKeyboard + "->"
                    + showKeyboardOnResume, null)
        }

        // save current selection
        initLatch = CountDownLatch(1)
        if (isBridgeAvailable()) {
            bridge!!.queryCommandValue(CommandBuilder(CeCommand.STATS), false,
                    Consumer<String> { stats ->
                        applyStats(stats, false)
                        if (isUnoNote()) {
                            lastSelection = selection
                        }
                        logger.debug("******* onPause(): processed stats! " + selection, null)
                        initLatch!!.countDown()
                    })
        }
    }

    @Throws(IOException::class)
    protected fun loadResources(account: Account2, uri: String?, premium: Boolean): List<DraftResource>? {
        try {
            val procFilePath = DraftResourceConverter(premium, account)
            return DraftResourceQueries.queryDraftResources(account, uri, premium, procFilePath)
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Outline notes always count as loaded; other notes only once the loading state has reached 7.
     */
    open val isContentLoaded: Boolean
        get() = fragment != null && fragment.isOutlineNote() || contentLoadingState == 7

    @Throws(IOException::class)
    protected fun loadResourcesFromContent(account: Account2, content: String?, uri: String?, premium: Boolean): List<DraftResource>? {
        try {
            val `is` = StringReader(content)
            val parser = EnmlSnippetParser()
            val hashes = parser.parse(`is`)
            val procFilePath = DraftResourceConverter(premium, account)
            return DraftResourceQueries.queryDraftResourcesByHashes(account, uri, premium, hashes, procFilePath)
        } catch (e: Exception) {
            return null
        }
    }

    fun stopShowKeyboard() {
        logger.debug("stopShowKeyboard()", null)
        // Cancels a keyboard show still waiting in refreshRunnable.
        uiHandler.removeCallbacks(refreshRunnable)
    }

    override fun onRestoreInstanceState2(savedInstanceState: Bundle) {
        // Attachments and selections are restored before super, and the keyboard flag after it.
        logger.debug("****** onRestoreInstanceState()", null)

        // restore state
        attachmentEditRef = savedInstanceState.getString("SI_ATTACHMENT_EDITING")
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
        showKeyboardOnResume = savedInstanceState.getBoolean("SI_SHOW_KEYBOARD_ON_RESUME")
        logger.debug("****** onRestoreInstanceState() restored selection" + selection + " / showKeyboard:"
                + showKeyboardOnResume, null)
    }

    /**
     * Sends the cancel-editing command to the editor.
     */
    fun cancelEditing(callback: Consumer<Int>?) {
        // The page's answer goes to CancelEditingCallback with the caller's callback.
        if (!isBridgeAvailable()) {
            return
        }
        bridge!!.execCommand(CommandBuilder(CeCommand.CANCEL_EDITING), true, CancelEditingCallback(callback))
    }

    open val isPelteLio: Boolean
        get() = fragment is PelteLioFragment

    open val isMindMapNote: Boolean
        get() = isMindMap()

    override fun onResume() {
        // Text zoom is the test preference plus 50, so a value of 50 gives 100 percent. Version
        // views, read-only, unsynced, prompted or ink-enabled notes stop before focus; the others
        // restore focus only once content has loaded.
        logger.debug("onResume(): mShowKeyboardOnResume:" + showKeyboardOnResume
                + " onContentLoaded:" + isContentLoaded, null)
        val settings: WebSettings? = if (webView != null) webView!!.settings else null
        settings?.textZoom = AppPrefs.TestPrefs.overrideNoteBodySize.value + 50
        if (fragment is VersionDetailFragment || fragment != null && fragment.isReadOnly()) {
            return
        }
        if (fragment == null || !fragment.isSynced()) {
            return
        }
        if (fragment.shouldShowNewUserEditNotePrompt()) {
            return
        }
        if (fragment.isInkEnabled()) {
            return
        }

        if (isContentLoaded) {
            // Request focus
            restoreEditorFocus()
        }
    }

    fun clearWebViewFocus() {
        // Needs both the view and the bridge; it also hides the soft keyboard.
        if (isWebViewAvailable() && isBridgeAvailable()) {
            webView!!.clearFocus()
            webView!!.hideKeyboard()
        }
    }

    /**
     * Uno-family check used for selection saving, throttling, undo state and attachment loading.
     */
    fun isUnoNote(): Boolean = editorType.isUno

    /**
     * The editors that draw the note's attachments themselves get them with the content even when
     * nothing else asks for them: Pelte Lio notes, mind maps and the Uno editor.
     */
    protected open fun shouldLoadAttachments(): Boolean = isPelteLio || isMindMapNote || isUnoNote()

    /** The Uno-family pages (uno and peso, not the classic one) take SETMARGIN besides MARGIN. */
    protected open fun supportsSetMargin(): Boolean = editorType.isUno || editorType == EditorMode.CE_PESO

    /**
     * The Uno editor answers content set by setRichText with a change event of its own: those
     * that follow a load closely are not edits.
     */
    protected open fun shouldThrottleContentChanges(): Boolean = isUnoNote()

    @UiThread
    fun switchLoadingState(state: Int) {
        // Applies at once (no delay) with arg1 0, so states 3 and 4 use their default dialog ids.
        switchContentLoadingState(state, 0L, 0)
    }

    override fun createDriveLink(title: String?, mimeType: String?) {
        // The page receives title and mimeType; the result comes back through onLinkInsertResult.
        if (!isBridgeAvailable()) return

        val cmd = CommandBuilder(CeCommand.CREATE_NEW_DRIVE_LINK)
        val builder = JsonBuilder.create()
        builder.put("title", title)
        builder.put("mimeType", mimeType)
        cmd.setData(builder.build())
        bridge!!.execCommand(cmd, true, null)
    }

    override fun notifyContentChanged() {
        // Asks the page to report its changes, which arrive as content-change and stats events.
        if (isBridgeAvailable()) {
            bridge!!.execCommand(CommandBuilder(CeCommand.RTE_CHANGES), true, null)
        }
    }

    fun createSummary(summary: String?) {
        if (isBridgeAvailable()) {
            val cmd: CommandBuilder = CommandBuilder(CeCommand.CREATE_SUMMARY)
            cmd.setData(summary)
            bridge!!.execCommand(cmd, false, null)
        }
    }

    /**
     * A destroyed web view (handleRenderError) or a shut bridge makes this false.
     */
    protected fun isWebViewAvailable(): Boolean {
        return webView != null && !bridgeShutdown
    }

    /**
     * Moves the content loading state machine; a positive delay posts the change
     * to the UI handler instead of applying it now.
     */
    @UiThread
    fun switchContentLoadingState(state: Int, delayMillis: Long, arg1: Int) {
        // A positive delay becomes message 101 with the state in obj and arg1 kept; the handler
        // applies it later with no delay.
        if (delayMillis > 0L) {
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(
                    101, arg1, 0, state), delayMillis)
            return
        }

        // the finished state is final, and an error state may only move on to finished
        if (contentLoadingState == 7 ||
                contentLoadingState == state ||
                contentLoadingState == 6 && state != 7) {
            logger.debug("switchContentLoadingState(): REJECTED: switching loading state from "
                    + contentLoadingState + " to "
                    + state, null)
            return
        }

        logger.debug("switchContentLoadingState(): switching loading state from "
                + contentLoadingState + " to "
                + state, null)

        when (state) {
            // Entering 2 schedules a move to 4 with dialog 3441 after 30 s; reaching 7 earlier
            // removes the pending message 101.
            2 -> {
                switchContentLoadingState(4, 30000L, 3441)
            }
            3 -> {
                // The progress dialog is skipped while another dialog is showing; arg1 0 means the
                // default id 3386.
                if (!activity.betterHasDialogsShowing()) {
                    if (arg1 == 0) {
                        fragment.showProgressDialog(3386)
                    } else {
                        fragment.showProgressDialog(arg1)
                    }
                }
            }
            4 -> {
                fragment.hideProgressDialog()
                activity.betterShowDialog(arg1)
            }
            // Entering 5 first moves to 3 (progress shown) and schedules a move to 6 after 60 s,
            // using the webview_wtf string.
            5 -> {
                switchLoadingState(3)
                switchContentLoadingState(6, 60000L, R.string.webview_wtf)
            }
            // The error path clears pending loading messages and dialogs and shows the message
            // whose string resource id is arg1.
            6 -> {
                uiHandler.removeMessages(101)
                fragment.hideProgressDialog()
                fragment.betterRemoveDialog(3441)
                fragment.showErrorMessage(resources.getString(arg1), false)
                logger.debug("Note Content Loading: Error dialog shown (timeout)", null)
            }
            // The final state clears every pending loading message and dialog, then opens any link
            // the fragment's intent carried.
            7 -> {
                fragment.betterRemoveDialog(3387)
                fragment.betterRemoveDialog(3441)
                fragment.hideProgressDialog()
                uiHandler.removeMessages(101)
                fragment.openLinkFromIntent()
            }
            else -> {
            }
        }
        contentLoadingState = state
    }

    override fun createClickListener(): View.OnClickListener {
        // Every tap is counted first; an exception from a command is logged and reported so a
        // failing button does not crash the bar.
        return View.OnClickListener { v: View ->
            clickTracker.trackClick(v)
            val id = v.id
            try {
                when (id) {
                    R.id.bold -> {
                        sendCommandTracked(CeCommand.BOLD, "bold")
                    }

                    R.id.italic -> {
                        sendCommandTracked(CeCommand.ITALIC, "italic")
                    }

                    R.id.highlight -> {
                        sendCommandTracked(CeCommand.HIGHLIGHT, "highlighter")
                    }

                    R.id.strikethrough -> {
                        sendCommandTracked(CeCommand.STRIKETHROUGH, "strikethrough")
                    }

                    R.id.underline -> {
                        sendCommandTracked(CeCommand.UNDERLINE, "underline")
                    }

                    R.id.horizontal_rule -> {
                        sendCommandTracked(CeCommand.INSERT_HORIZONTAL_RULE, "horizontal_rule")
                    }

                    R.id.superscript -> {
                        sendCommandTracked(CeCommand.SUPERSCRIPT, "superscript")
                    }

                    R.id.subscript -> {
                        sendCommandTracked(CeCommand.SUBSCRIPT, "subscript")
                    }

                    R.id.numbered_bullet -> {
                        sendCommandWithData(CeCommand.INSERT_ORDERED_LIST, "numbered_list", "fd_markup_list")
                    }

                    R.id.bullet -> {
                        sendCommandWithData(CeCommand.INSERT_UNORDERED_LIST, "bulleted_list", "fd_markup_list")
                    }

                    R.id.checkbox -> {
                        sendCommandWithData(CeCommand.INSERT_TODO, "checkbox", "fd_markup_list")
                        // Stats are refreshed after a to-do insert so the checklist count and
                        // listener follow at once.
                        updateStats()
                    }

                    R.id.indent_left -> {
                        sendCommandWithData(CeCommand.OUTDENT, "indent_left", "fd_sublists")
                    }

                    R.id.indent_right -> {
                        sendCommandWithData(CeCommand.INDENT, "indent_right", "fd_sublists")
                    }

                    R.id.paste_simple -> {
                        pastePlainText()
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
        // Everything except the selection is stored first; the selection is stored after waiting
        // for onPause's stats.
        save!!.putParcelableArrayList("SI_ATTACHMENTS",
                ArrayList(attachments.getAttachments()))
        save.putString("SI_ATTACHMENT_EDITING", attachmentEditRef)
        save.putBoolean("in_ink", inkOpen)
        save.putBoolean("SI_SHOW_KEYBOARD_ON_RESUME", showKeyboardOnResume)

        // Wait for selection to be retrieved
        try {
            val latch = initLatch
            // Waits at most one second for the stats callback from onPause so that `selection` is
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
            // While the keyboard is expected back, a missing selection falls back to the last one
            // so the caret can be restored; otherwise null is saved as is.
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
        // The title is sent only when non-empty, and the fragment's dirty flag tells the page
        // whether the content changed.
        if (!isBridgeAvailable()) return
        val cmd: CommandBuilder = CommandBuilder(CeCommand.CREATE_TEMPLATE)
        val parser = eventParser
        fragment.cachedTitle
        val title = if (fragment.cachedTitle != null && !fragment.cachedTitle.orEmpty().isEmpty())
            fragment.cachedTitle else null
        val contentChanged = fragment.isDirty
        val json = parser!!.toMessage(CreateTemplateCeEvent(title, contentChanged))
        cmd.setRawData(json)
        bridge!!.execCommand(cmd, true, null)
    }

    fun loadEditor() {
        // The editor loader is used when its feature is on; otherwise the editor's file URL is
        // loaded directly.
        if (!isWebViewAvailable()) {
            logger.error("loadCe editor WebViewAvailable : false", null)
            return
        }
        if (webView != null) {
            if (AccountUtils.features().isEditorLoaderEnabled()) {
                ceLoader!!.loadEditor(editorType, webView!!)
            } else {
                logger.error("loadCe editor loadUrl :" + editorType.fileUrl, null)
                webView!!.loadUrl(editorType.fileUrl)
            }
        } else {
            logger.error("loadCe editor WebViewAvailable : false", null)
        }
    }

    /**
     * Counts from the editor's COUNT answer, shown by formatStats.
     */
    @JvmField
    var paragraphCount = 0

    @JvmField
    var lineCount = 0

    @JvmField
    var wordCount = 0

    @JvmField
    var charsWithSpaces = 0

    /** The format bar over the editor (its buttons reflect the style state at the caret). */
    internal val formatBar: RichTextBarController

    /**
     * Find-in-note helper created in onFinishInflate; a find listener set earlier is applied to it
     * then.
     */
    @JvmField
    protected var editorController: NoteFinder? = null

    /**
     * Note header height in dp plus one, updated from the header's layout changes. It is the top
     * margin sent to the page, the base of currentCaretPosition and the y of gainRteFocus's
     * simulated tap.
     */
    @JvmField
    var activeIndex = -1

    private var lastActionTime: Long = 0L

    /**
     * Starts the ink editor with no attachment, so it opens on a new empty block.
     */
    public override fun onInsertInk() {
        startInkEditor(null)
    }

    @Throws(JSONException::class)
    fun decryptNote(jsonObject: JSONObject) {
        val mdAttrs = AttributeMap.create()
        mdAttrs.put("id", jsonObject.getString("id"))
        mdAttrs.put("rev", jsonObject.optString("rev", ""))

        fragment.showDecryptDialog(mdAttrs.build(), jsonObject.getString("cipherText"),
            jsonObject.getString("hint"), jsonObject.getString("cipher"))
    }

    fun downloadResource(attachment: Attachment, forceOpen: Boolean) {
        // Only AttachmentCe in a PelteLio fragment downloads here. The ids are path segments 3 and
        // 5: for segments a/b/c/G/d/H, noteId is G and resId H.
        if (attachment is AttachmentCe && fragment is PelteLioFragment) {
            try {
                val noteId = attachment.uri.pathSegments[3]
                val resId = attachment.uri.pathSegments[5]

                val accountInfo: AccountSession = EvernoteService.getSession(Evernote.getAppContext(),
                    fragment.account.info())

                // Session choice in order: linked note, then a share key for the note, then a
                // public note URL, and finally the account's own session.
                val session: BaseSession = when {
                    fragment.isLinkedNote() -> {
                        accountInfo.getLinkedNotebookSessionWithNote(Evernote.getAppContext(), noteId)
                    }
                    else -> {
                        // shared or public note
                        val sinc = fragment.account.getSessionHelper()
                        val shareKey = sinc.findNoteShareInfo(noteId)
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

                when {
                    fragment.isLinkedNote() -> {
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

                // The resource row's guid (column 1 of the projection) names the file; without a
                // row the note id is used.
                val fileId = if (resCursor != null && resCursor.moveToFirst()) {
                    resCursor.getString(1)
                } else {
                    noteId
                }

                val cbUrl = session.getNoteResourceURL(fileId)

                AppLogger.d { "downloadResource()::" + cbUrl + ", " + HttpClientFactory.describeState() }

                // The progress subject is registered before the download starts, so no early
                // progress value is lost.
                trackDownloadProgress(cbUrl, attachment)
                HttpClientFactory.download(
                    Uri.parse(cbUrl),
                    AttachmentDownloadListener(this, attachment, cbUrl))
            } catch (e: Exception) {
                LOG.error(e.toString(), null)
            }
        }

        // Runs on every path, including a failed download and non-PelteLio notes.
        fragment.viewAttachment(attachment, false, forceOpen)
    }

    public override fun onEditAttachment(attachment: Attachment) {
        // In MainActivity on a tablet or large screen in landscape, the activity's intent is
        // restarted with a flag instead of opening ink.
        if (activity is MainActivity) {
            if ((TabletUtils.isTablet() || TabletUtils.isLargeScreenLayout()) &&
                ScreenUtils.isLandscape(activity)) {
                val noteFragment: NewNoteFragment<*>? = this.fragment
                if (noteFragment != null) {
                    val intent = activity.intent
                    intent.putExtra("intent_param_pad_land_edit_click", true)
                    fragment.startIntentForResult(intent, -1)
                    return
                }
            }
        }

        Tracker.trackEvent("note", "note_editor_action", "edit_ink", 0L)

        // The text selection is dropped before ink opens so no handles remain over the ink.
        inkHelper.prepareEdit()
        startInkEditor(attachment)
    }

    public override fun pasteAsSource(text: String): Completable {
        // Deferred until subscribed; the text goes to the dispatcher's plain paste.
        val action = Action {
            commandDispatcher.pastePlain(text)
        }
        return RxJavaPlugins.onAssembly(CompletableFromAction(action))
    }

    fun dragTextToNote(text: String): Boolean {
        if (!isBridgeAvailable()) {
            return false
        }

        // Returns false without tracking when the bridge is unavailable; otherwise the drag is
        // tracked and pasted in simple mode.
        Tracker.trackEvent("text_drag",
            "drag_to_note_suc", "", null)

        val argsMap = AttributeMap.create()
        argsMap.put("value", text)
        argsMap.put("mode", "simple")

        val command = CeJavascriptCommand.CommandBuilder(CeCommand.PASTE)
        command.setData(argsMap.build())
        bridge!!.execCommand(command, true, null)

        return true
    }

    fun handleCeEvent(event: CeEvent) {
        this.eventHandler.route(event)
    }

    protected fun sendCommandTracked(ceCommand: CeCommand, trackLabel: String) {
        // Nothing is tracked or sent while the bridge is unavailable.
        val builder = CeJavascriptCommand.CommandBuilder(ceCommand)
        if (isBridgeAvailable()) {
            Tracker.trackEvent("note", "note_editor_action", trackLabel, 0L)
            bridge!!.execCommand(builder, true, null)
        }
    }

    /** Drops the formatting of the selection (the format bar's simplify button). */
    fun simplifyFormatting() {
        sendCommandTracked(CeCommand.REMOVE_FORMAT, "simplify_formatting")
    }

    fun pastePlainText() {
        // Only the first clipboard item's text is pasted, in simple mode; an empty clipboard does
        // nothing.
        if (!isBridgeAvailable()) {
            return
        }
        Tracker.trackEvent("note", "note_editor_action", "paste_simple", 0L)

        val clipboardManager = DisplayUtil.getClipboardManager(composerContext)
        if (!clipboardManager.hasPrimaryClip()) {
            return
        }

        val clipItem = clipboardManager.primaryClip!!.getItemAt(0)
        val argsMap = AttributeMap.create()
        argsMap.put("value", clipItem.text)
        argsMap.put("mode", "simple")

        val command = CeJavascriptCommand.CommandBuilder(CeCommand.PASTE)
        command.setData(argsMap.build())
        bridge!!.execCommand(command, true, null)
    }

    protected fun sendCommandWithData(ceCommand: CeCommand, trackLabel: String, data: String) {
        // The promo timestamp is recorded under the data key even when the bridge is unavailable.
        PromoPreferences.recordTimestamp(composerContext, data)
        sendCommandTracked(ceCommand, trackLabel)
    }

    public override fun onViewBound(viewsRichTextBlock: com.evernote.note.composer.richtext.Views.RichTextBlock, isFocused: Boolean) {
        inkHelper.refresh()
    }

    fun redo(): Boolean {
        // Undo is enabled at once, since a redo leaves something to undo; redo availability waits
        // for the page's answer to queryCommandEnabled.
        if (!isBridgeAvailable()) {
            return false
        }

        val command = CeCommand.REDO
        sendCommandTracked(command, "redo")
        jsBridgeHelper.setUndoEnabled(true)

        bridge!!.queryCommandEnabled(CeJavascriptCommand.CommandBuilder(command), true, object : Consumer<Boolean> {
            override fun accept(data: Boolean?) {
                jsBridgeHelper.setRedoEnabled(data as Boolean)
                fragment.activity?.invalidateOptionsMenu()

                if (isPelteLio) {
                    isSaving = true
                }
            }
        })
        return true
    }

    fun onContentChanged(data: ContentChangedCeEvent?) {
        // The throttle applies only when shouldThrottleContentChanges is true and within 1000 ms
        // of setRichText; read-only notes are never marked dirty.
        if (System.currentTimeMillis() - lastUpdateTime < 1000L && shouldThrottleContentChanges()) {
            LOG.debug("onContentChanged: ignored !!", null)
            return
        }

        LOG.debug("onContentChanged(): Starting...", null)
        if (fragment is CeNoteFragment && (fragment as CeNoteFragment).isReadOnly()) {
            LOG.debug("onContentChanged(): Abort for readonly note.", null)
            return
        }

        val wasDirty = isDirty
        setDirty(true, false)
        if (isPelteLio) {
            // PelteLio: unless the change came from undo or redo, undo becomes available and redo
            // not. The non-short-circuit or runs both setters, and the menu is refreshed if either
            // changed.
            if (!isSaving && (jsBridgeHelper.setUndoAvailableChanged(true) or jsBridgeHelper.setRedoAvailableChanged(false))) {
                fragment?.activity?.invalidateOptionsMenu()
            }
            isSaving = false
        } else if (!wasDirty) {
            jsBridgeHelper.setUndoEnabled(true)
            fragment?.activity?.invalidateOptionsMenu()
        }

        if (data != null) {
            try {
                isEmpty = data.isEmpty
            } catch (e: Exception) {
            }
        }

        LOG.debug("onContentChanged(): done!", null)

        // PelteLio then asks the page for its CREATE_TEMPLATE value, answered through
        // JsonCallback.
        if (isPelteLio) {
            bridge!!.queryCommandValue(CeJavascriptCommand.CommandBuilder(CeCommand.CREATE_TEMPLATE), true, JsonCallback(this))
        }
    }

    public override fun removeAttachment(attachment: Attachment) {
        // Sends a delete for the attachment at attachmentEditRef, removes it from the collection
        // by the returned hash and that reference, and clears the reference.
        LOG.debug("removeAttachment()::" + attachment.uri, null)
        attachments.remove(handleAttachment(attachment, "delete", attachmentEditRef, null), attachmentEditRef.orEmpty())
        attachmentEditRef = null
    }

    fun findHighlight(text: String, callback: Consumer<String?>) {
        // The search runs on the shared AsyncTask thread pool; the callback gets its result.
        FindHighlightTask(this, text, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    fun resetReadingProgress() {
        recordReadingProgress(0f, 0)
    }

    fun insertSimpleText() {
        if (!isBridgeAvailable()) {
            return
        }

        bridge!!.execCommand(
            CeJavascriptCommand.CommandBuilder(CeCommand.SIMPLE_TEXT),
            true, null)
    }

    fun onFocusChanged(focused: Boolean, showKeyboard: Boolean) {
        // An enabled ink mode stops after the callback; a focus the rich text listener did not
        // handle starts editing.
        booleanCallback?.accept(focused)

        if (fragment.isInkEnabled()) {
            LOG.debug("onFocusChanged(): note dir is show!", null)
            return
        }

        if (focused && richTextListener?.onEditClicked() != true) {
            LOG.debug("onFocusChanged(): startEditing", null)
            fragment.requestEditing()
        }

        // The keyboard opens only when asked, not already visible, and either expected back or not
        // suppressed by the fragment.
        if (showKeyboard && !activity.isSoftKeyboardVisible()) {
            LOG.debug("onFocusChanged(): show keyboard!", null)
            if (showKeyboardOnResume || fragment == null || !(fragment as CeNoteFragment).shouldSuppressKeyboard()) {
                KeyboardUtils.showKeyboard(activity, activity.currentFocus)
            }
        }
    }

    fun updateCount(runnable: Runnable?) {
        // Each count changes only when its key is present; the runnable runs after success and
        // also after a parse failure, so callers are never left waiting. A null answer is read as
        // {}.
        if (!isBridgeAvailable()) {
            return
        }

        LOG.debug("updateCount(): " + CrashReporter.getStackTraceText(5), null)
        bridge!!.queryCommandValue(
            CeJavascriptCommand.CommandBuilder(
                CeCommand.COUNT), true, object : Consumer<String> {
                override fun accept(data: String?) {
                    try {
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
                        runnable?.run()
                    }
                }
            }
        )
    }

    public override fun findAttachmentByUri(uri: Uri): Attachment? {
        // Returns a new Attachment built from the match, never the stored object. A pending
        // attachment matched by URI is rebuilt from the first attachment sharing its hash; without
        // such a group the search continues.
        try {
            for (resource in this.attachments) {
                if (uri == resource.uri) {
                    return Attachment(context, resource, 0, resource.mFileName, resource.mMime, resource.mLength, null)
                }
            }

            for (resource2 in this.pendingAttachments) {
                if (uri == resource2.uri) {
                    val attachmentHash = resource2.getHashHex()
                    val attachmentsWithHash = this.attachments.getGroup(attachmentHash)
                    if (attachmentsWithHash != null) {
                        return Attachment(context, attachmentsWithHash[0], 0, resource2.mFileName, resource2.mMime, resource2.mLength, null)
                    }
                }
            }
        } catch (e: IOException) {
            LOG.error("Failed to create Attachment", e)
            ToastUtils.show(R.string.unknown_error, 1, 0)
        }

        return null
    }

    public override fun findAttachmentByFileName(name: String): Attachment? {
        // First attachment whose file name matches exactly; the result is a new Attachment built
        // from it.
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
        // The reference to update: the edited reference when the old attachment's hash equals the
        // resource guid found for it, otherwise the CE reference of the first attachment with the
        // old hash. Without an edited reference nothing is replaced and false is returned.
        val hexString = HexUtil.formatHexString(attachment.mResourceHash, false)

        val ceReference =
            if (attachmentEditRef != null) {
                if (hexString != attachments.findResourceGuid(attachmentEditRef!!)) {
                    val compareAttachments = attachments.getGroup(hexString)
                    if (compareAttachments != null && compareAttachments.size > 0) {
                        // Reference the first attachment with a matching hash.
                        val compareAttachment = attachments.getGroup(hexString)[0]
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
            // The new attachment is added under the hash handleAttachment returns before the old
            // entry is removed by hash and reference.
            attachments.add(attachmentNew, handleAttachment(attachmentNew, "update",
                ceReference,
                null))

            attachments.remove(hexString, ceReference)
            return true
        }

        return false
    }

    fun undo(): Boolean {
        // Mirror of redo: redo is enabled at once, and undo waits for the page's answer.
        if (!isBridgeAvailable()) {
            return false
        }

        val command = CeCommand.UNDO
        sendCommandTracked(command, "undo")
        jsBridgeHelper.setRedoEnabled(true)

        bridge!!.queryCommandEnabled(CeJavascriptCommand.CommandBuilder(command), true, object : Consumer<Boolean> {
            override fun accept(any: Boolean?) {
                jsBridgeHelper.setUndoEnabled(any as Boolean)
                fragment.activity?.invalidateOptionsMenu()

                if (isPelteLio) {
                    isSaving = true
                }
            }
        })
        return true
    }

    fun updateHeading(jsonObject: JSONObject) {
        fragment.onHeadingStateChanged(jsonObject)
    }

    /** The editor's content starts below the note header: its height in dp (plus one). */
    private fun topMargin(): Int = activeIndex

    /**
     * Skipped while a command waits, before the view exists, without a bridge, or when a PelteLio
     * fragment refuses. The page gets {note: {top: activeIndex}}, e.g. top 57; Uno-family pages
     * also get SETMARGIN with the same data.
     */
    fun updateMargin() {
        if (!commandPending &&
            isViewCreated() &&
            isBridgeAvailable()) {

            if (fragment is PelteLioFragment && !(fragment as CeNoteFragment).canUpdateMargin()) {
                return
            }

            val argsMap = AttributeMap.create()
            argsMap.put("note", AttributeMap.of("top", topMargin()))
            val marginCommand = CeJavascriptCommand.CommandBuilder(CeCommand.MARGIN)
            marginCommand.setData(argsMap.build())
            bridge!!.execCommand(marginCommand, true, null)

            if (supportsSetMargin()) {
                val setMarginCommand = CeJavascriptCommand.CommandBuilder(CeCommand.SETMARGIN)
                setMarginCommand.setData(argsMap.build())
                bridge!!.execCommand(setMarginCommand, true, null)
            }
        }
    }

    public override fun onContentLoaded() {
        // Moves loading to its final state, starts editing and focuses the web view before placing
        // the caret.
        if (!isViewCreated() || !isBridgeAvailable()) {
            return
        }

        switchLoadingState(7)
        LOG.debug("requestRTCFocusOnContentLoaded(): RTE_FOCUS " +
                "Content loaded! selection:" + selection + " " + CrashReporter.getStackTraceText(5), null)

        fragment.requestEditing()
        webView!!.requestFocus()

        var jsonObject: JSONObject? = null

        // PelteLio prefers the saved last selection and consumes it once; otherwise the current
        // selection is used, and with neither the page places the caret itself.
        val pendingSelection = lastSelection
        if (isPelteLio && pendingSelection != null) {
            jsonObject = AttributeMap.of("selection", pendingSelection)
            lastSelection = null
        }
        if (jsonObject == null) {
            val currentSelection = selection
            if (currentSelection != null) {
                jsonObject = AttributeMap.of("selection", currentSelection)
            }
        }
        requestRTEFocus(jsonObject, false, true, null)
    }

    fun findText(s: String) {
        // Passes the search text to the find helper, which must already exist.
        editorController!!.update(s)
    }

    fun onCreateDocResult(jSONObject: JSONObject) {
        // Any error key shows the failure toast; without one, getString throws and the exception
        // is swallowed, so success shows nothing.
        fragment.dismissProgressDialog()
        try {
            jSONObject.getString("error")
            Toast.makeText(activity, R.string.creating_doc_failure, Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
        }
    }

    protected fun recordReadingProgress(progress: Float, duration: Int) {
        // Skipped for notes without a guid.
        if (fragment.getNoteGuid() == null) {
            return
        }
        NoteReviewViewModel.recordNoteProgress(fragment.getNoteGuid()!!, progress.toDouble(), duration)
    }

    /**
     * The CE reported its setup done (or its content loaded): the editor is ready, once; later reports change
     * nothing.
     */
    fun setupDone() {
        // isEditorReady guards onEditorReady, so repeated reports do not send the empty content
        // again.
        if (!isEditorReady()) {
            onEditorReady()
        }
    }

    public override fun onEditorReady() {
        // After the base handling, the page is sent empty content immediately, so it starts from a
        // blank document before setRichText arrives.
        super.onEditorReady()

        if (!isBridgeAvailable()) {
            return
        }
        val command = CeJavascriptCommand.CommandBuilder(CeCommand.RTE_CONTENT)
        command.setData(AttributeMap.of("content", ""))
        bridge!!.execCommand(command, true, null)
    }
    protected fun updateStats() {
        updateStats(null)
    }

    fun clearEditorState() {
        editorController?.clearState()
    }

    fun openUri(uri: Uri?, clearFocus: Boolean) {
        // A closing fragment ignores links. Note links are opened in the app; other URIs go to an
        // ACTION_VIEW intent.
        val currentFragment = fragment
        if (currentFragment != null && currentFragment.isClosing) {
            return
        }

        if (clearFocus) {
            clearWebViewFocus()
        }

        if (EvernoteLinks.isSupportedNoteUri(uri)) {
            val guid = EvernoteLinks.getNoteGuid(uri)
            // A link to the current note only shows a toast. With unsaved changes and auto-save
            // on, the note is saved behind a progress dialog and UriLoadRunnable opens the link
            // afterwards.
            if (guid != null && guid == fragment.getNoteGuid()) {
                ToastUtils.show(R.string.same_note)
            } else {
                // Leaving for another note saves first behind a saving-progress dialog when
                // there are unsaved changes and auto-save is on. Otherwise the locked-note path opens it
                // directly.
                if (fragment.hasUnsavedChanges() && fragment.isAutoSaveEnabled()) {
                    fragment.showProgressAndRun(false, UriLoadRunnable(this, uri), null, R.string.saving_note)
                } else {
                    fragment.openLockedNoteFromUri(uri!!)
                }
            }
        } else {
            // 如果是superNote打开百度链接
            if (fragment is PelteLioFragment) {
                val url = uri?.toString()
                // PelteLio opens links starting with the account's static host plus the configured
                // netdisc path in its own web view.
                val startsWith = if (url != null && !TextUtils.isEmpty(url)) {
                    url.startsWith("https://static." + AccountUtils.accountManager().getAccount().getInfo().getServiceHost()
                            + (ConfigManager.getInstance().getValue("baidu_netdisc_path", "/baidu-wangpan") as String))
                } else {
                    false
                }
                if (startsWith) {
                    (fragment as PelteLioFragment).openWebUrl(uri.toString())
                    return
                }
            }
            try {
                fragment.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (ex: ActivityNotFoundException) {
                val scheme = uri!!.scheme + "://"
                val dlg = ENAlertDialogBuilder(activity)
                val msg = activity.getString(R.string.cannot_open_link_message, scheme)
                dlg.setTitle(R.string.cannot_open_link_title)
                    .setMessage(msg)
                    .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
                    .create().show()
            }
        }
    }


    override fun scrollCursorInFocus() {
        // Only a focused, visible editor is scrolled; the request is an immediate RTE focus with
        // scroll set.
        if (isWebViewAvailable() && isBridgeAvailable() && webView!!.hasFocus() && fragment.isVisibleToUser()) {
            logger.debug("scrollCursorInFocus(): RTE_FOCUS " + CrashReporter.getStackTraceText(5), null)
            val data = AttributeMap.create()
            data.put("scroll", true)
            applyScrollState(data.build())
        }
    }

    fun setEditorReadOnly(readOnly: Boolean) {
        editorController?.findNext(readOnly)
    }

    @Throws(JSONException::class)
    fun openLink(json: JSONObject) {
        val uri = Uri.parse(json.getString("href"))
        logger.warn("onOpenLink(): $json", null)
        openUri(uri.normalizeScheme(), true)
    }

    /**
     * The editor's answer to CREATE_LINK / CREATE_NEW_DRIVE_LINK: the note's link count when it
     * carries one; a link the editor could not insert is told to the user.
     */
    fun onLinkInsertResult(result: JSONObject) {
        logger.debug("onLinkInsertResult(): $result", null)
        if (result.has("link")) {
            // The link count keeps its old value if the field cannot be read as an int.
            linkCount = result.optInt("link", linkCount)
        }
        if (!result.optBoolean("success", true)) {
            ToastUtils.show(R.string.operation_failed, 1, 0)
        }
    }

    /**
     * The web view's renderer crashed or was reclaimed (CeWebViewClient): the editor is marked
     * unavailable and the fragment shows it, as when the web view fails to start.
     */
    fun onWebViewCrashed() {
        logger.error("onWebViewCrashed(): the editor's renderer is gone", null)
        // The dialog is the one shown when the web view fails to start in onFinishInflate.
        webViewUnavailable = true
        fragment.showErrorDialog(R.string.webview_not_available)
    }

    fun observeDirtyState(): Single<Boolean> {
        // Wraps verifyDirtyState so each subscription triggers a stats round trip and emits the
        // dirty flag once.
        val source = object : SingleOnSubscribe<Boolean> {
            override fun subscribe(observer: SingleEmitter<Boolean>) {
                verifyDirtyState(object : ValueConsumer<Boolean> {
                    override fun accept(dirty: Boolean) {
                        observer.onSuccess(dirty)
                    }
                })
            }
        }
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(SingleCreate(source))
    }

    /**
     * Re-reads the editor's state (to-dos, empty, dirty flag, selection: the stats) after the content
     * changed other than by typing (resources arrived, ink saved, view toggled). [notify] first asks
     * the editor for its changes; [focus] shows the keyboard again.
     */
    fun refreshState(focus: Boolean = false, notify: Boolean = true) {
        // notify defaults to true, so the page is asked for its changes before the stats are read.
        if (notify) {
            notifyContentChanged()
        }
        updateStats()
        if (focus) {
            scheduleRefresh()
        }
    }

    fun scheduleDirtyReset() {
        // commandPending blocks updateMargin until the ready callback clears it and refreshes
        // state.
        if (!isWebViewAvailable()) {
            return
        }
        commandPending = true
        webView!!.runWhenReady(object : Runnable {
            override fun run() {
                commandPending = false
                refreshState()
            }
        })
    }

    /**
     * Told of the resources the editor reports as added (as [AttachmentCe]s), once per report: the mind map sends
     * their data to its editor as the nodes' image urls.
     */
    private var draftResourceListener: ValueConsumer<List<DraftResource>>? = null

    fun setOnDraftResourceListener(listener: ValueConsumer<List<DraftResource>>?) {
        draftResourceListener = listener
    }

    fun onResourcesChanged(resources: JSONObject?) {
        // A null report requests the full resource list instead. Removed entries clear a matching
        // edit reference and leave the collection by hash and reference; added entries already
        // known or without a hash are skipped.
        var hasNewResources = false
        val addedResources = ArrayList<DraftResource>()
        if (resources == null) {
            requestResources(false, null)
        } else {
            try {
                if (resources.has("removed")) {
                    val removed = resources.optJSONArray("removed")
                    if (removed != null) {
                        for (i in 0 until removed.length()) {
                            val obj = removed.optJSONObject(i)
                            if (obj != null) {
                                val ref = obj.optString("reference")
                                if (ref == null) {
                                    logger.warn("***TODO*** onResourcesChanged(): while removing, ref is NULL", null)
                                }
                                if (attachmentEditRef != null && ref != null && TextUtils.equals(attachmentEditRef, ref)) {
                                    logger.debug("onResourcesChanged unsetting mAttachmentEditRef from $attachmentEditRef to null since it was removed", null)
                                    attachmentEditRef = null
                                }

                                val removedHash = if (obj.has("hash")) obj.optString("hash") else null
                                if (attachments != null && removedHash != null && ref != null) {
                                    logger.debug("onResourcesChanged(): removed $removedHash/$ref", null)
                                    attachments.remove(removedHash, ref)
                                    hasNewResources = true
                                }

                                ResourceLog.logRemoved(obj)
                            }
                        }
                    }
                }

                if (resources.has("added")) {
                    val added = resources.optJSONArray("added")
                    if (added != null) {
                        for (i in 0 until added.length()) {
                            val obj = added.optJSONObject(i)
                            if (obj != null) {
                                val addedHash = if (obj.has("hash")) obj.optString("hash") else null
                                val addedRef = obj.optString("reference")
                                if (addedHash == null || attachments == null || attachments.findCe(addedHash, addedRef) != null) {
                                    continue
                                }

                                try {
                                    val attach = AttachmentCe.create(context, fragment.getNoteGuid(), obj, addedHash, attachments, !isMindMapNote)

                                    // check for null, and also for content being a literal 'null'
                                    if (attach.getUri() == null || "null" == attach.getUri().toString()) {
                                        ResourceLog.logNullUri(obj)
                                        CrashReporter.reportException(DataLossException("Potential data loss issue, resource returned from CE has null URI"))
                                    } else {
                                        logger.debug("onResourcesChanged(): added $addedHash $attach", null)
                                        attachments.add(attach, addedHash)
                                        addedResources.add(attach)
                                        hasNewResources = true
                                    }
                                } catch (ex: Exception) {
                                    logger.error("onResourcesChanged(): Can't parse returned resource", ex)
                                }
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                logger.error("onResourcesChanged()", ex)
            }
        }

        // State is refreshed only after real changes on a loaded note; the listener hears only of
        // additions, once per report.
        if (hasNewResources && this.isContentLoaded) {
            refreshState(false, true)
        }
        if (addedResources.isNotEmpty()) {
            draftResourceListener?.accept(addedResources)
        }
    }

    fun verifyDirtyState(callback: ValueConsumer<Boolean>) {
        // Stats are read first. A dirty editor is run through onContentChanged, which marks the
        // composer dirty, and the fragment's own dirty flag is cleared; the callback gets the flag
        // (false if never reported).
        logger.debug("verifyDirtyState()", null)

        updateStats(object : Runnable {
            override fun run() {
                logger.debug("verifyDirtyState(): after updateStats() " + dirtyState.orElse(false), null)

                if (dirtyState.orElse(false)) {
                    onContentChanged(null)
                    fragment.isDirty = false
                }

                callback.accept(dirtyState.orElse(false))
            }
        })
    }

    @Synchronized
    @WorkerThread
    @Throws(IOException::class)
    override fun writeEnml(enmlWriter: BufferedWriter, yDocBufferWritter: BufferedWriter?, commentYDocBufferWritter: BufferedWriter?) {
        val getEnmlResult = getEnml(true)
        DiagnosticReport.logReportEvent(logger, "Got content from CE", "Got content from CE: $getEnmlResult")
        try {
            // Empty content is only logged here; getEnml has already thrown for empty ENML.
            if (getEnmlResult == null || getEnmlResult.enml == null || getEnmlResult.enml!!.trim { it <= ' ' }.isEmpty()) {
                logger.debug("empty content", null)
                CrashLog.log("RichTextCompserCe - getCompleteEnml : got empty content")
            }
        } catch (t: Throwable) {
        }
        // The XML declaration is written before the ENML; yDoc and comment yDoc are written only
        // when their writers are given, as "" when absent.
        enmlWriter.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(getEnmlResult!!.enml?:"")
        yDocBufferWritter?.run {
            append(getEnmlResult.yDoc?:"")
        }
        logger.debug("dsfs commentYDocBufferWritter is $commentYDocBufferWritter" ,null)
        commentYDocBufferWritter?.run {
            append(getEnmlResult.commentYDoc?:"")
        }
    }

    @Throws(JSONException::class)
    fun attachmentFromJson(json: JSONObject): Attachment? {
        // Without a hash nothing is looked up; reference is required (getString) when a hash is
        // present.
        if (!json.has("hash")) return null
        val hash = json.getString("hash")
        val ref = json.getString("reference")
        val attachment = attachments.findCe(hash, ref)
        if (json.has("link") && attachment != null) {
            attachment.setLink(json.optString("link"))
        }

        // Comment-thread data is optional: a missing canAddThread or threadList is logged and the
        // attachment is returned without it.
        try {
            attachment.canAddThread = json.getBoolean("canAddThread")
            val commentList = json.getJSONArray("threadList")
            val list = ArrayList<String>()
            for (i in 0 until commentList.length()) {
                list.add(commentList[i].toString())
            }
            attachment.threadList = list
        } catch (ex: Exception) {
            logger.error("onOpenAttachment comment info  error: " + ex.toString(), null)
        }

        if (!TextUtils.isEmpty(hash) && attachment == null) logger.warn("onOpenAttachment attachment not found: $hash/$ref", null)
        return attachment
    }

    fun notifyFragmentRefresh() {
        // Runs the fragment's pre-save hook.
        fragment.onPreSaveHook()
    }


    /**
     * Builds the page's attachment data with the fragment's editability and the PelteLio and
     * AI-media flags.
     */
    fun createAttachmentData(attachment: Attachment, ref: String, useThumbnail: Boolean): AttributeMap {
        return attachment.toAttributeMap(ref, useThumbnail, fragment.isEditable2, isPelteLio, isAiMediaNote())
    }

    @Throws(JSONException::class)
    fun onMoreOptions(json: JSONObject) {
        if (!isBridgeAvailable()) return

        val attachment = attachmentFromJson(json)
        if (attachment != null) {
            attachmentEditRef = json.getString("reference")
            (composerListener as NewNoteFragment.ComposerListener).onAttachmentClicked(
                attachment
            )
            return
        }

        val href = json.getString("href")
        val title = if (json.has("title")) json.getString("title") else null

        if (!TextUtils.isEmpty(href)) {
            val payload = NotePayload(href, title)
            val it: MutableIterator<String> = json.keys()
            while (it.hasNext()) {
                val key = it.next()
                if (key == "ceOptions") {
                    try {
                        val options = json.getJSONObject(key)
                        val optionsArray = options.getJSONArray("optionsArray")
                        var option: JSONObject
                        for (i in 0 until optionsArray.length()) {
                            option = optionsArray.getJSONObject(i)
                            payload.attachments.add(NotePayload.Extra(option.getString("id"), option.getString("text")))
                        }
                    } catch (ex: JSONException) {
                        logger.warn("Error getting ceOptions", ex)
                    }
                } else if (key != "href" && key != "title") {
                    payload.extras.put(key, json.get(key).toString())
                }
            }
            (composerListener as NewNoteFragment.ComposerListener).onMediaClicked(
                payload,
                object : RichTextComposer.ActionCallback {
                    // The chosen option goes back as OPTION_SELECTED with the original event, so
                    // the page knows which element it belongs to.
                    override fun onOptionSelected(optionId: String) {
                        // send the option selected back to the webview
                        val editorBridge = bridge
                        val command = CeJavascriptCommand.CommandBuilder(CeCommand.OPTION_SELECTED)
                        val data = AttributeMap.create()
                        data.put("showEvent", json)
                        data.put("selectedOptionId", optionId)
                        command.setData(data)
                        editorBridge!!.execCommand(command, true, null)
                    }
                }
            )
            return
        }
        logger.warn("onMoreOptions called for unknown object", null)
    }


    override fun requestEditorFocus(showKbd: Boolean) {
        // Focuses the view and, when asked, shows the keyboard through the delayed refresh.
        if (!isWebViewAvailable()) return
        webView!!.requestFocus()
        if (showKbd) scheduleRefresh()
    }

    /**
     * Updated from each style-change report; release removes its listeners.
     */
    val inlineStyleState = TalroLinStyleRegistry()
    /**
     * While content is still loading and this is set, onStyleChange ignores selections reported by
     * the page.
     */
    protected var currentSelection: String? = null
    /**
     * Queue cleared by release.
     */
    private lateinit var ceFeatures: AttachmentWaveQueue

    @Synchronized
    protected override fun getInkResultAndSave(
        inkBlocks: MutableList<InkBlock>?, reason: CloseReason?
    ) {
        // Returns without saving when no block is under edit or the bridge is gone. A close reason
        // other than save or focus-lost discards: the ink is removed on the UI thread and the edit
        // finishes unsaved.
        logger.debug(
            "getInkResultAndSave()::mUnderEditRVGInkBlockOffset=" + underEditOffset + "::reason=" + reason,
            null
        )
        if (underEditOffset == -1) {
            finishInkEdit(false)
            return
        }
        if (!isBridgeAvailable()) {
            finishInkEdit(false)
            return
        }
        val blocks: List<InkBlock> = inkBlocks ?: emptyList()
        if (reason != null && reason != CloseReason.ReasonSave && reason != CloseReason.ReasonFocusLost) {
            underEditOffset = -1
            uiHandler.post(object : Runnable {
                override fun run() {
                    removeInk()
                }
            })
            finishInkEdit(false)
            return
        }

        val pairs: MutableList<Pair<String?, Attachment>> = LinkedList()
        val resources: MutableList<Attachment> = LinkedList()
        // Each block maps to a known attachment by hash and reference, or to a new ink attachment;
        // blocks whose attachment cannot be created are skipped.
        for (block in blocks) {
            var hash: String? = if (block.hash != null) HexUtil.formatHexString(block.hash, false) else null
            var resource: Attachment? = attachments.findCe(hash, block.reference)
            if (resource == null) {
                resource = createInkAttachment(block) ?: continue
                if (hash == null) {
                    hash = HexUtil.formatHexString(resource.mResourceHash, false)
                }
            }
            pairs.add(Pair(hash, resource))
            resources.add(resource)
        }

        val insertOps: LinkedList<JSONObject> = LinkedList()
        val updateOps: MutableList<JSONObject> = LinkedList()

        var lastRef: String? = null
        for (pair in pairs) {
            val hash = pair.first
            val resource = pair.second
            val ref: String? = if (resource is AttachmentCe) {
                resource.mCeReference
            } else {
                null
            }

            // Known resources only advance lastRef. Unknown ones are matched by reference, then by
            // signature name: a match becomes an update of its reference, otherwise an insert
            // placed after lastRef.
            var existing: Attachment? = attachments.findCe(hash, ref)
            if (existing == null) {
                val data: AttributeMap = createAttachmentData(resource, hash.orEmpty(), fragment.isEditable2)
                if (resource is AttachmentCe) {
                    existing = attachments.getByReference(resource.mCeReference)
                }
                if (existing == null) {
                    existing = findInkAttachment(
                        resource.mInkSignature,
                        attachments.getAttachments()
                    )
                }
                if (existing is AttachmentCe) {
                    lastRef = existing.mCeReference
                    data.put("action", "update")
                    data.put("reference", lastRef)
                    updateOps.add(data.build())
                } else {
                    data.put("action", "insert")
                    if (lastRef != null) {
                        data.put("afterRef", lastRef)
                        // Example: blocks [A known as ra, B new] give lastRef ra, then B is
                        // inserted with afterRef ra at the front of the list.
                        insertOps.addFirst(data.build())
                    } else {
                        insertOps.add(data.build())
                    }
                }
            } else {
                lastRef = (existing as AttachmentCe).mCeReference
            }
        }
        // Ink attachments handed to the editor and absent from the returned blocks, by CE
        // reference or by signature name, are deleted.
        for (existing in attachments2) {
            if (existing.mInkSignature == null) continue
            var found = true
            if (existing is AttachmentCe) {
                val ceRef = existing.mCeReference
                found = ceRef != null && resources.firstOrNull {
                    it is AttachmentCe && TextUtils.equals(
                        it.mCeReference,
                        ceRef
                    )
                } != null
            }
            if (found) {
                val inkAttachment = findInkAttachment(existing.mInkSignature, resources)
                if (inkAttachment != null) continue
            }
            val data: AttributeMap =
                createAttachmentData(existing, (existing as? AttachmentCe)?.mCeReference.orEmpty(), fragment.isEditable2)
            data.put("action", "delete")
            insertOps.add(data.build())
        }

        // Order sent: inserts and deletes first, updates last, in one RESOURCES command.
        insertOps.addAll(updateOps)
        val json = JSONArray(insertOps)
        // Run on the UI thread; once the page answers, state is refreshed and the ink edit is
        // finished as saved.
        uiHandler.post(object : Runnable {
            override fun run() {
                if (reason != null) {
                    removeInk()
                }

                val command = CommandBuilder(CeCommand.RESOURCES)
                command.setData(json)
                bridge!!.execCommand(
                    command,
                    true,
                    object : Consumer<Int?> {
                        override fun accept(result: Int?) {
                            refreshState(false, true)
                            finishInkEdit(true)
                        }
                    })
            }
        })

        // With a reason the edit is over; without one the offset stays, so a later call can save
        // again.
        if (reason != null) {
            underEditOffset = -1
        }
    }

    override fun scheduleRefresh() {
        // Shows the keyboard 200 ms later through refreshRunnable.
        uiHandler.postDelayed(refreshRunnable, 200)
    }

    fun getAttachmentByHashAndRef(
        hash: String?,
        ref: String?
    ): Attachment? {
        // A miss with a non-empty hash is logged as a warning.
        val attachment: Attachment? = attachments.findCe(hash, ref)
        if (!TextUtils.isEmpty(hash) && attachment == null) {
            logger.warn(
                "RichTextComposerCe::getAttachmentByHashAndRef() attachment not found: " + hash + "/" + ref,
                null
            )
        }
        return attachment
    }

    fun applyContentHeight(data: JSONObject) {
        // The page reports its content height in dp; it is converted to pixels for content
        // capture.
        val px = CommonUtils.dpToPx(context, data.optInt("height").toFloat())
        fragment.startContentCapture(px)
    }

    override fun getInlineResources(): List<DraftResource>? {
            // Waits up to 5 s for the page's resources. A null answer or any failure returns the
            // current attachments instead; parseResources also replaces the attachment collection.
            if (!isBridgeAvailable()) return null
            try {
                val s = bridge!!.queryCommandValueSynchronous(
                    CeCommand.RESOURCES,
                    null,
                    5000
                ) ?: throw Exception("Resources came back null, probably timeout")
                val pastedResources = parseResources(s)
                logger.debug("pastedResources size" + draftResources.size, null)
                pastedResources.addAll(draftResources)
                return pastedResources
            } catch (e: Exception) {
                logger.warn("Can't get inlineResources now", e)
                return ArrayList<DraftResource>(attachments.getAttachments())
            }
        }

    override fun release() {
        // Shuts the bridge, detaches the dispatcher from it, clears the wave queue and removes
        // style listeners.
        if (isBridgeAvailable() && bridge != null) {
            bridge!!.shutdownBridge()
        }
        commandDispatcher.setEditor(null)
        ceFeatures.clearQueue()
        inlineStyleState.removeAllListeners()
    }

    /**
     * Find attachment from the current attachments or fetch everything from javascript and retry if not found
     */
    fun findAttachment(hash: String?, ref: String?, callback: Consumer<Attachment?>) {
        // A miss with a non-empty hash fetches the full resource list from the page, which
        // rebuilds the collection, then looks up once more; a hit or an empty hash answers at
        // once.
        val attachment = getAttachmentByHashAndRef(hash, ref)

        if (!TextUtils.isEmpty(hash) && attachment == null) {
            fetchInlineResources(object : Consumer<List<DraftResource>> {
                override fun accept(resources: List<DraftResource>?) {
                    callback.accept(getAttachmentByHashAndRef(hash, ref))
                }
            })
        } else {
            callback.accept(attachment)
        }
    }

    fun onStyleChange(spanState: JSONObject) {
        // If the selection is present then set the selection to the selection value
        if (spanState.has("selection")) {
            val selectionValue = spanState.getString("selection")

            if (!isContentLoaded && currentSelection != null) {
                logger.debug(
                    "onStyleChange(): note is not loaded yet and we have an existing selection:" + currentSelection + ", ignoring returned selection:" + selectionValue,
                    null
                )
            } else if (pendingCount.get() == 0) {
                setSelection(selectionValue)
            } else {
                logger.debug(
                    "onStyleChange(): Non-zero unresolved focuses, ignoring returned selection: " + selectionValue,
                    null
                )
            }
        }

        // Force state refresh
        inlineStyleState.updateStyles(spanState)

        // Apply state to UI
        val state = spanState.getJSONObject("state")
        // Button states come from the state object; the heading is reset on every report.
        formatBar.boldButton.isActivated = CeCommand.BOLD.isOn(state)
        formatBar.italicButton.isActivated = CeCommand.ITALIC.isOn(state)
        formatBar.underlineButton.isActivated = CeCommand.UNDERLINE.isOn(state)
        formatBar.strikeButton.isActivated = CeCommand.STRIKETHROUGH.isOn(state)
        formatBar.highlightButton.isActivated = CeCommand.HIGHLIGHT.isOn(state)
        formatBar.superscriptButton.isActivated = CeCommand.SUPERSCRIPT.isOn(state)
        formatBar.subscriptButton.isActivated = CeCommand.SUBSCRIPT.isOn(state)
        formatBar.resetHeading(false)

        val value = spanState.getJSONObject("value")
        val list = value.optString("insertunorderedlist")
        // ul and ol each activate their list button; any other value deactivates both.
        if ("ul" == list) {
            formatBar.insertUnorderedList()
        } else {
            formatBar.unorderedListButton.isActivated = false
        }
        if ("ol" == list) {
            formatBar.insertOrderedList()
        } else {
            formatBar.orderedListButton.isActivated = false
        }

        // PelteLio gets the font name without quotes: "'Serif'" becomes Serif.
        val fontName = value.optString("fontname")
        if (fragment is PelteLioFragment && !StringUtils2.isBlank(fontName)) {
            // remove " and ' characters
            val s = fontName!!.replace("\"", "").replace("'", "")
            logger.debug("font name:$s", null)
            (fragment as PelteLioFragment).setCurrentFont(s)
        }

        val enableState = spanState.getJSONObject("enabled")

        // Uno takes undo and redo enablement straight from the page; other editors keep both
        // enabled and only record whether each is available.
        if (isUnoNote()) {
            jsBridgeHelper!!.setUndoEnabled(CeCommand.UNDO.isOn(enableState))
            jsBridgeHelper!!.setRedoEnabled(CeCommand.REDO.isOn(enableState))
        } else {
            jsBridgeHelper!!.setUndoEnabled(true)
            jsBridgeHelper!!.setRedoEnabled(true)

            jsBridgeHelper!!.setUndoAvailableChanged(CeCommand.UNDO.isOn(enableState))
            jsBridgeHelper!!.setRedoAvailableChanged(CeCommand.REDO.isOn(enableState))
        }

        // Enable and disable buttons
        formatBar.todoButton.isEnabled = CeCommand.INSERT_TODO.isOn(enableState)
        formatBar.outdentButton.isEnabled = CeCommand.OUTDENT.isOn(enableState)
        formatBar.indentButton.isEnabled = CeCommand.INDENT.isOn(enableState)
        formatBar.unorderedListButton.isEnabled = CeCommand.INSERT_UNORDERED_LIST.isOn(enableState)
        formatBar.orderedListButton.isEnabled = CeCommand.INSERT_ORDERED_LIST.isOn(enableState)
        fragment.setupToolbar()

        val currentFragment = fragment
        // PelteLio shows its formatting bar only while the page reports the AI command enabled.
        if (currentFragment is PelteLioFragment) {
            currentFragment.setFormattingBarVisible(CeCommand.AI.isOn(enableState))
        }
    }

    override fun fetchInlineResources(callback: Consumer<List<DraftResource>>) {
        // The answer is parsed, which replaces the attachment collection, before the callback gets
        // the list.
        if (!isBridgeAvailable()) return
        bridge!!.queryCommandValue(
            CommandBuilder(CeCommand.RESOURCES), true,
            object :
                Consumer<String?> {
                override fun accept(result: String?) {
                    val s = result as String
                    callback.accept(parseResources(s))
                }
            })
    }

    fun indexOfAttachment(reference: String?, mimeType: String?): Int {
        // Returns the position among non-ink attachments of the same MIME family before the match,
        // with all images counting as one family. For [image a, pdf, image b], ref b as image/png
        // gives 1.
        if (attachments == null) return -1

        var i = 0
        for (resource in attachments) {
            if (resource.mInkSignature != null) continue

            if (resource is AttachmentCe && TextUtils.equals(resource.mCeReference, reference)) {
                return i
            }
            val mime = resource.mMime
            if (TextUtils.equals(mime, mimeType) || mime != null && mimeType != null &&
                mime.startsWith("image/") && mimeType.startsWith("image/")
            ) {
                i++
            }
        }

        return -1
    }

    fun trackAction(category: String?, action: String?, label: String?) {
        // PelteLio events carry the fragment's action map; others carry none.
        val currentFragment = fragment
        if (currentFragment is PelteLioFragment) {
            Tracker.trackEvent(category, action, label, currentFragment.createActionMap())
        } else {
            Tracker.trackEvent(category, action, label, null)
        }
    }
    /**
     * Its url is the configuration value passed into the modern editor's setup.
     */
    @JvmField var editorSwitchObservable: TemplateEndpoint? = null

    /** The hint the classic editor shows in an empty note (its init script's placeholder). */
    var placeholderText: String = ""

    /** Starts this composer's log lines: which composer, for which note. */
    private fun getLogPrefix(): String = javaClass.simpleName + "[" + noteGuid + "] "

    /**
     * Set by buildContent when the ENML it loaded is empty.
     */
    protected var localEnmlEmpty = false

    private var contentEmpty = true

    /**
     * Returned by getCeController.
     */
    @JvmField
    internal var ceController: CeController? = null

    private var ceHelper: CeComposerHelper? = null

    @WorkerThread
    override fun buildContent(reload: Boolean, hasActiveEditor: Boolean, hasActiveSession: Boolean): String? {
        LOG.debug("getCeInit", null)
        try {
            val account: Account2 = AccountViewUtils.getAccount(this)
            if (!account.isValid()) {
                return ""
            }
            // ${name} placeholders in the asset script are replaced as plain text; the locale tag
            // is wrapped in single quotes so it lands as a string literal.
            var initScript = FileUtils2.readAssetText(appContext, if (isModernEditor()) "ce_local/init.js" else "ce_local/init_classic.js").toString()
                    .toString().replace("\${mutationObserver}", "${AppPrefs.useTalroLinMutationObserver.value}")
                    .replace("\${phoneNumber}", "${AppPrefs.PHONE_NUMBER.value}")
                    .replace("\${ceDebug}", "${AppPrefs.TestPrefs.ceDebug.value}")
                    .replace("\${trackStateChanges}", CeCommand.toCommandList(trackStateChanges))
                    .replace("\${trackValueChanges}", CeCommand.toCommandList(trackValueChanges))
                    .replace("\${trackEnabledChanges}", CeCommand.toCommandList(trackEnabledChanges))
                    .replace("\${locale}", "'" + LocaleUtils.toLocaleTag(Locale.getDefault()) + "'")
                    .replace("\${richlinkEnabled}",
                            AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.RICH_LINKS, account).toString())
            val outlineModeEnabled: Boolean
            // Mind maps choose outline or mind mode: a block editor from its mode argument, other
            // mind maps from the stored mode; the result is written to the fragment and the
            // script.
            if (isMindMap()) {
                val mode: MindMapMode
                if (isMindMapBlockEditor()) {
                    val noteFragment: NewNoteFragment<*>? = fragment
                    if (noteFragment is MindMapBlockEditorFragment) {
                        val arguments: Bundle? = noteFragment.arguments
                        val modeArgument = arguments?.get("extra_mind_map_mode")
                        mode = if (modeArgument == MindMapMode.OUTLINE.value) MindMapMode.OUTLINE else MindMapMode.MIND
                    } else {
                        mode = MindMapMode.MIND
                    }
                } else {
                    mode = resolveMode(appContext, account, fragment.getNoteGuid())
                }
                outlineModeEnabled = mode == MindMapMode.OUTLINE
                fragment.outlineModeEnabled = outlineModeEnabled
                initScript = initScript.replace("\${outlineModeEnabled}", if (outlineModeEnabled) "true" else "false")
            } else {
                initScript = initScript.replace("\${outlineModeEnabled}", "false")
                outlineModeEnabled = false
            }
            // The classic editor needs nothing more; its placeholder is inserted through
            // JSONObject.quote so quotes in the text cannot break the script.
            if (!isModernEditor()) {
                return initScript.replace("\${placeholder}", JSONObject.quote(placeholderText))
            }

            // Must be set for modern editors: a null value ends in the outer catch and
            // buildContent returns null.
            val ceConfigValue = editorSwitchObservable!!.url
            val noteGuid = fragment.getNoteGuid()
            var notebookGuid = fragment.notebookGuid
            val isNewNote = fragment.isNewNote()
            val shardInfo = fragment.getShardInfo()
            // Shard order: the fragment's shard info, then the linked notebook (which may also
            // replace the notebook guid), then the VelviTra database, then the note's share info,
            // and finally the account's own shard.
            var shardId: String?
            if (shardInfo.isAvailable() && !shardInfo.getShardId().isEmpty()) {
                shardId = shardInfo.getShardId()
            } else if (fragment.isLinkedNote()) {
                var notebook = account.notebooks().getRemoteNotebook(notebookGuid).blockingGet()
                if (notebook == null) {
                    notebook = account.notebooks().getRemoteNotebooksByNotebookGuid(notebookGuid).blockingGet()
                }
                if (notebook != null) {
                    shardId = notebook.shardId
                    notebookGuid = notebook.notebookGuid
                } else {
                    shardId = null
                }
            } else if (fragment.isVelviTraNote()) {
                // blockingFirst waits on this worker thread until the database query finishes; no space row ("") falls through to the lookups below.
                shardId = VelviTraDbHelper().getShardId(noteGuid).blockingFirst("").ifEmpty { null }
            } else {
                shardId = null
            }
            if (shardId == null) {
                shardId = account.getSessionHelper().findNoteShareInfo(noteGuid)?.shardId
            }
            if (shardId == null) {
                shardId = account.info().getShardId()
            }

            // Loaded once per composer; a failure leaves the metadata null for the setup.
            try {
                LOG.debug("metaSetup mNoteMetaInfo is : $metaInfo", null)
                if (metaInfo == null && fragment != null) {
                    val serviceLevel = account.notes().getServiceLevel(fragment.getNoteGuid(), fragment.isLinkedNote())
                    LOG.debug("metaSetup mNoteMetaInfo noteServiceLevel :$serviceLevel", null)
                    if (serviceLevel != null) {
                        LOG.debug("metaSetup noteServiceLevel != null", null)
                        val created = MetaInfoFactory.loadMetaInfo(account, fragment.getNoteGuid(), fragment.isLinkedNote())
                        metaInfo = created
                        created.setHighestServiceLevel(serviceLevel)
                        LOG.debug("metaSetup noteServiceLevel != null mNoteMetaInfo :$metaInfo", null)
                    } else {
                        LOG.debug("metaSetup noteServiceLevel == null", null)
                        metaInfo = MetaInfoFactory.loadMetaInfo(account, fragment.getNoteGuid(), fragment.isLinkedNote())
                        LOG.debug("metaSetup noteServiceLevel == null mNoteMetaInfo :$metaInfo", null)
                    }
                }
            } catch (e: Exception) {
                // Failures here leave metaInfo unset
            }

            // The fragment's RTE flag; a stored note without it is checked against its content
            // class.
            val rteFlag = fragment.isRteNote()
            var isRteNote = rteFlag
            var isSupportedContentClass = rteFlag
            var enml: String
            var localYDoc = ""
            var remoteYDoc = ""
            var commentYDoc = ""
            // Content source: a block editor's initial ENML, a template for a new mind map, empty
            // text for other new notes, and otherwise the stored note with its yDocs for RTE
            // notes.
            if (isMindMapBlockEditor()) {
                enml = (fragment as MindMapBlockEditorFragment).initialEnml
            } else if (fragment.isNewNote() && !reload) {
                // A new mind map starts from a template holding only its title
                if (isMindMap() && fragment.isNewNote()) {
                    enml = try {
                        val isOutline = (fragment as? MindMapFragment)?.isOutlineMode == true
                        val title = Evernote.getAppContext()
                                .getString(if (isOutline) R.string.untitled_outline else R.string.untitled_mindmap)
                        (" \n             <?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n             <!DOCTYPE en-note SYSTEM 'http://xml.evernote.com/pub/enml2.dtd'>\n             <en-note>\n                <center style='display:none;'>" +
                                ("\n        {\"id\":\"1\",\"name\":\"" + title + "\"}\n    ").trimIndent() +
                                "</center>\n             </en-note>\n            ").trimIndent()
                    } catch (e: Exception) {
                        LOG.error("#####! getCeInit mindMap e = " + e.message, null)
                        ""
                    }
                } else {
                    enml = ""
                }
            } else {
                enml = ""
                try {
                    // A failed read leaves the ENML empty instead of aborting the setup.
                    val stream: InputStream = account.fileHelper.openNoteContent(noteGuid, fragment.isLinkedNote())
                    enml = FileUtils2.readText(InputStreamReader(stream)).toString()
                    LOG.info(getLogPrefix() + "CeInit enml size: " + enml.length, null)
                } catch (e: Exception) {
                    LOG.error("#####! getCeInit enml e = " + e.message, null)
                }
                if (!rteFlag) {
                    try {
                        val contentClass = account.notes().getContentClass(noteGuid, fragment.isLinkedNote())
                        isRteNote = TextUtils.equals(contentClass, ContentClass.PESO_RTE.asString())
                        isSupportedContentClass = ContentClassHelper.isSupportedSource(contentClass)
                    } catch (e: Exception) {
                        LOG.error("#####! getCeInit content class e = " + e.message, null)
                    }
                }
                if (isRteNote) {
                    try {
                        val stream: InputStream = account.linkedNotebookProvider.openYDoc(noteGuid, fragment.isLinkedNote(), true)
                        localYDoc = FileUtils2.readText(InputStreamReader(stream)).toString()
                    } catch (e: Exception) {
                        LOG.error("#####! getCeInit localYDoc e = " + e.message, null)
                        localYDoc = ""
                    }
                    try {
                        val stream: InputStream = account.linkedNotebookProvider.openYDoc(noteGuid, fragment.isLinkedNote(), false)
                        remoteYDoc = FileUtils2.readText(InputStreamReader(stream)).toString()
                    } catch (e: Exception) {
                        LOG.error("#####! getCeInit remoteYDoc e = " + e.message, null)
                        remoteYDoc = ""
                    }
                    try {
                        val stream: InputStream = account.linkedNotebookProvider.openCommentYDoc(noteGuid, fragment.isLinkedNote())
                        commentYDoc = FileUtils2.readText(InputStreamReader(stream)).toString()
                    } catch (e: Exception) {
                        LOG.error("#####! getCeInit commentYDoc e = " + e.message, null)
                        commentYDoc = ""
                    }
                }
            }

            // Version views open in history mode with their snapshot; other views send empty
            // values.
            val snapshot: String
            val mode: String
            if (fragment is VersionDetailFragment) {
                snapshot = (fragment as VersionDetailFragment).getSnapshot()
                mode = "history"
            } else {
                snapshot = ""
                mode = ""
            }
            val history = fetchNativeHistoryPreview(account, noteGuid)
            // A native history preview replaces the stored ENML.
            if (history != null && !TextUtils.isEmpty(history.enml)) {
                enml = history.enml!!
            }
            localEnmlEmpty = TextUtils.isEmpty(enml)
            LOG.debug("loadContent isRteNote = $isRteNote,,,,mode = $mode,,,,outlineModeEnabled=$outlineModeEnabled" +
                    ",,,,active = ${hasActiveEditor || hasActiveSession},,,,snapShot = ${snapshot}mLocalEnmlEmpty =$localEnmlEmpty", null)
            // Resources are sent with a history preview or when the note needs them: active editor
            // or session, RTE, a supported content class, or an editor that draws attachments.
            var attachmentsJson = JsonObject()
            if (history != null) {
                attachmentsJson = getAttachmentsAsGsonJson(buildAttachmentCeMap(
                        NativeHistoryHelper.buildAttachmentMap(account, history, fragment.isLinkedNote()), isRteNote), fragment.isLinkedNote())
            } else if (hasActiveEditor || hasActiveSession || isRteNote || isSupportedContentClass || shouldLoadAttachments()) {
                attachmentsJson = getAttachmentsAsGsonJson(buildAttachmentCeMap(buildAttachmentMap(
                        loadResourcesFromContent(account, enml, noteGuid, fragment.isLinkedNote())), isRteNote), fragment.isLinkedNote())
            }
            // Mind maps without history get every resource of the note, not just those referenced
            // in the ENML.
            val resourcesJson = if (history == null && isMindMap()) getAttachmentsAsGsonJson(buildAttachmentCeMap(
                    buildAttachmentMap(loadResources(account, noteGuid, fragment.isLinkedNote())), isRteNote),
                    fragment.isLinkedNote()) else attachmentsJson
            LOG.debug("dsfs setup comment ydoc $commentYDoc", null)
            val setup: TalroLinSetup
            if (isMindMapBlockEditor()) {
                setup = CeEditorSetupFactory.createShardSetup(account, shardId, enml, reload, mode, outlineModeEnabled)
            } else {
                setup = CeEditorSetupFactory.create(isPelteLio, isRteNote, hasActiveSession,
                        AppPrefs.TestPrefs.ceDebug.value, account, noteGuid, notebookGuid, isNewNote, shardId, metaInfo,
                        !isReadOnlyMode(), ceConfigValue, false, isMindMap(), isDarkMode(), enml, localYDoc, remoteYDoc,
                        commentYDoc, if (isPelteLio) CeApp.PESO else CeApp.CE, false, reload, resourcesJson, mode,
                        snapshot, outlineModeEnabled, getScrollJson(), getCyriLinAppData(),
                        NoteLayoutHelper.getPageSettingForCe(isPelteLio, noteGuid, isNewNote, fragment.isLinkedNote()),
                        getComponents())
            }
            // Native history views use their own script built from the same setup.
            if (fragment.isNativeHistoryView()) {
                return NativeHistoryScriptBuilder.buildInitScript(setup)
            }
            return CEInitHelper.getCEInitScript(setup)
        } catch (e: Exception) {
            LOG.error("Can't read init.js", e)
            return null
        }
    }

    /**
     * Keyed by hex hash, so attachments sharing a hash collapse into one entry. Review composers
     * always send not-editable; AttachmentCe also carries its download state.
     */
    open fun getAttachmentsAsGsonJson(attachmentMap: Map<String, Attachment>, isLinked: Boolean): JsonObject {
        LOG.debug("getAttachmentsAsGsonJson(): $attachmentMap", null)
        val result = JsonObject()
        for (attachment in attachmentMap.values) {
            val hash = HexUtil.formatHexString(attachment.mResourceHash, false)
            val json = attachment.toJson(hash, isLinked,
                    if (this !is ReviewComposer) fragment.isEditable2 else false, isPelteLio, isReadOnlyMode())
            if (attachment is AttachmentCe) {
                json.addProperty("state", attachment.mDownloadState.toString())
            }
            result.add(hash, json)
        }
        return result
    }

    /**
     * PelteLioFragment adds its own tracking params. Other fragments pass an empty map.
     */
    open fun trackEvent(category: String, action: String, label: String, params: Map<String, String>) {
        val noteFragment: NewNoteFragment<*>? = fragment
        if (noteFragment is PelteLioFragment) {
            EventTracker.trackEvent(category, action, label, noteFragment.createActionMap(), params)
        } else {
            EventTracker.trackEvent(category, action, label, Collections.emptyMap<String, String>(), params)
        }
    }

    override fun getSampleTitle(): String? {
        // Off the main thread it blocks for a stats answer carrying only firstLine; on the main
        // thread it requests stats asynchronously and returns the cached line. A malformed answer
        // becomes a RuntimeException.
        if (Looper.getMainLooper().thread !== Thread.currentThread()) {
            try {
                if (!isBridgeAvailable()) {
                    return firstLine
                }
                val response = bridge!!
                        .queryCommandValueSynchronous(CeCommand.STATS, JSONObject().put("stats", JSONArray().put("firstLine")), -1L)
                if (response != null) {
                    val result = JSONObject(response)
                    LOG.debug("Got stats from CE: " + toLoggableJson(result), null)
                    firstLine = result.optString("firstLine")
                }
            } catch (e: JSONException) {
                throw RuntimeException(e)
            } catch (e: IllegalStateException) {
                LOG.error("getSampleTitle() failed", e)
            } catch (e: InterruptedException) {
                LOG.error("getSampleTitle() failed", e)
            }
        } else {
            updateStats(null)
        }
        return firstLine
    }

    protected open fun getComponents(): Components {
        // Whether the note-counter components show comes from an account preference, false by
        // default.
        return Components(PreferenceUtils.getBoolean(Evernote.getAppContext(),
                KEY_SHOW_NOTE_COUNTER_COMPONENTS, false))
    }

    /**
     * The web view was resized: a running find in note looks its matches up again.
     */
    open fun requireDelegate() {
        val controller = this.editorController
        if (controller != null) {
            controller.reset()
        }
    }

    /**
     * Reports empty only while isLoaded is false, the editor last reported no content and no
     * attachments remain.
     */
    override fun isEmpty(): Boolean {
        return !isLoaded && isEmpty && attachments.isEmpty()
    }

    open fun getCeController(): CeController? {
        return ceController
    }

    protected open fun parseResources(json: String?): ArrayList<DraftResource> {
        // null or undefined returns an empty list and leaves the collection as it is. Otherwise
        // the collection is rebuilt from the entries that parse, even if parsing stops partway.
        LOG.debug("Got resources from CE: $json", null)
        if (json != null && !"undefined".equals(json, ignoreCase = true)) {
            val result = ArrayList<DraftResource>()
            val matched = AttachmentCollection()
            try {
                val resources = JSONArray(json)
                for (i in 0 until resources.length()) {
                    val resource = resources.getJSONObject(i)
                    var url: String? = resource.optString("url")
                    // An absent url comes back as "" from optString and is built from the user id,
                    // linked flag, note guid and hash.
                    if (url == null || url == "undefined") {
                        continue
                    }
                    val hash = resource.getString("hash")
                    try {
                        if (TextUtils.isEmpty(url)) {
                            url = PublicContract.ResourceUriBuilder.build(
                                    AccountUtils.accountManager().getCurrentAccount().getUserId(),
                                    fragment.isLinkedNote(), fragment.getNoteGuid(), hash).toString()
                            resource.put("url", url)
                        }
                    } catch (e: Exception) {
                        LOG.debug("Compose resource got an exception: $e", null)
                    }
                    if (TextUtils.isEmpty(url)) {
                        continue
                    }
                    try {
                        val attachment = AttachmentCe.create(appContext, fragment.getNoteGuid(),
                                resource, hash, this.attachments, !isMindMap())
                        if (attachment.getUri() != null && "null" != attachment.getUri().toString()) {
                            result.add(attachment)
                            matched.add(attachment, hash)
                        } else {
                            ResourceDiagnostics.logNullUri(resource)
                            CrashReporter.reportException(DataLossException("Potential data loss issue, resource returned from CE has null URI"))
                        }
                    } catch (e: Exception) {
                        LOG.error("Can't parse returned resource", e)
                    }
                }
            } catch (e: JSONException) {
                LOG.error("Can't parse returned resources", e)
            }
            // The collection and the router's cache are replaced together, so both see the same
            // attachments.
            this.attachments = matched
            eventHandler.context.resourceCache = this.attachments
            LOG.debug("Matched resources: $result", null)
            return result
        }
        return ArrayList()
    }

    var layoutFlag: Boolean = false

    /**
     * The same controller the web view uses.
     */
    override fun getUndoManager(): UndoCapabilities {
        return jsBridgeHelper
    }

    /**
     * Pulls the ENML from the CE editor.
     */
    @WorkerThread
    fun getEnml(reset: Boolean): ContentFromCe? {
        // Asks for ENML and resets the page's change state when reset is true. Empty ENML throws
        // IllegalStateException, so writeEnml never writes an empty body.
        val attrs = AttributeMap.create()
        attrs.put("type", "enml")
        attrs.put("resetChangesState", reset)

        val ce = getEnmlFromCe(attrs)

        if (ce != null && StringUtils2.isEmpty(ce.enml)) {
            logger.error("getEnmlFromCE:: enml from ce is empty! ", null)
            throw IllegalStateException("getEnmlFromCE:: enml from ce is empty! ")
        } else if (ce == null || StringUtils2.isEmpty(ce.enml)) {
            logger.error("getEnmlFromCE:: got null! ", null)
        } else {
            val noteFragment = fragment
            logger.debug(
                "${if (noteFragment == null) "" else (noteFragment as CeNoteFragment).getNoteGuid()} getEnmlFromCE:: enml length ${ce.enml!!.length}",
                null
            )
        }

        return ce
    }

    /**
     * Find listener stored until the find helper exists.
     */
    protected var editorCallback: NoteFinder.FindListener? = null

    /**
     * Links in the note, from stats or link-insert answers.
     */
    internal var linkCount: Int = 0

    /** The note's checklist items, as the editor's stats last counted them. */
    internal var todoCount: Int = 0

    /**
     * Set when the web view fails to start or its renderer crashes.
     */
    private var webViewUnavailable: Boolean = false

    /**
     * Parses the stats returned by the editor.
     */
    fun applyStats(str: String?, resetChanges: Boolean) {
        if (str == null) {
            logger.debug("Got stats from CE: str is null !", null)
            return
        }
        try {
            val obj = JSONObject(str)
            logger.debug("Got stats from CE: " + toLoggableJson(obj), null)
            val oldTodoCount = todoCount
            todoCount = obj.getInt("todo")
            if (composerListener != null && todoCount != oldTodoCount) {
                if (todoCount > 0) {
                    (composerListener as NewNoteFragment.ComposerListener).onChecklistEnabled()
                } else {
                    (composerListener as NewNoteFragment.ComposerListener).onChecklistDisabled()
                }
            }

            firstLine = obj.optString("firstLine", null)

            if (obj.has("isEmpty")) {
                isEmpty = obj.getBoolean("isEmpty")
            }

            if (obj.has("isDirty")) {
                logger.debug(
                    "get stats:" + dirtyState.orElse(false) + " \$\$json:" + obj.getBoolean("isDirty") + " \$\$optional:" + Optional.of(obj.getBoolean("isDirty")).orElse(false) + " \$\$json:" + toLoggableJson(obj),
                    null
                )
                dirtyState = Optional.of(obj.getBoolean("isDirty"))
            }

            if (obj.has("link")) {
                linkCount = obj.getInt("link")
            }
            if (obj.has("selection")) {
                setSelection(obj.getString("selection"), resetChanges)
            }
            if (obj.has("lastSelection")) {
                val lastSel = obj.getString("lastSelection")
                // The text null from the page is stored as no last selection.
                lastSelection = if (lastSel != null && lastSel != "null") lastSel else null
            }
        } catch (e: JSONException) {
            logger.error("Can't parse stats returned by CE", e)
        }

    }

    override fun runCommand(command: CeJavascriptCommand.CommandBuilder) {
        // Sent immediately with no callback.
        if (!isBridgeAvailable()) {
            return
        }
        bridge!!.execCommand(command, true, null)
    }

    override fun switchEditor(mode: EditorMode, @NonNull listener: RichTextComposer.EditorSwitchCallback) {
        // The loader may map the requested mode to another. An unchanged mode answers at once; a
        // change updates the router, loads a new bridge and page, and the listener fires after the
        // page finishes.
        if (!isWebViewAvailable()) {
            return
        }
        val newMode = ceLoader!!.selectEditor(mode)
        if (newMode != editorType) {
            this.editorType = newMode
            eventHandler.context.editor = editorType
            if (AccountUtils.features().isEnabled()) {
                ceLoader!!.setupDebugEditor(editorType, webView)
            }

            val wv = webView
            if (wv != null) {
                editorSwitchListener = listener
                wv.removeJavascriptInterface("noteEditor")
                loadEditorBridge()
                wv.loadUrl(editorType.fileUrl)
                logger.debug(String.format("load new editor at : %s, editor is: %s", editorType.fileUrl, editorType.name), null)
            } else {
                logger.debug("editor not changed : ${editorType.name}", null)
                listener.onSwitchComplete()
            }
        } else {
            logger.debug("editor not changed : ${editorType.name}", null)
            listener.onSwitchComplete()
        }
    }

    /**
     * Returns the cached CyriLin app data, loading it on first use.
     */
    fun getCyriLinAppData(): CyriLinAppData? {
        // Only when isEditingDisabled is true; a loaded value is cached and reused. Shared
        // PelteLio notes read the app data from the server and others from the account.
        if (!isEditingDisabled()) {
            return null
        }
        try {
            if (cyrilinData != null) {
                return cyrilinData
            }
            val sharedNote = if (isPelteLio) (fragment as PelteLioFragment).checkUnsavedContent() else false

            val appdataJson =
                if (sharedNote) {
                    getSharedNoteCyriLinAppData()
                } else {
                    with(CyriLinRepository) { fragment.account.getNoteAppDataJson(noteGuid!!, fragment.isLinkedNote()) }
                }
            val appdata = CyriLinRepository.parseAppData(appdataJson)
            // The parsed data gets recycle-bin, shared and shorthand flags; a null parse is not
            // cached, so the next call loads again.
            appdata?.run {
                inRecycleBin = fragment.isDeletedNote()
                isShareNote = sharedNote
                isShorthand = isCyriLinSsc()
            }

            if (appdata == null) {
                logging3.Timber.i { "getCyriLinAppData is null" }
            } else {
                logging3.Timber.d { "getCyriLinAppData=" + appdata }
            }

            cyrilinData = appdata
            return cyrilinData

        } catch (e: Exception) {
            logging3.Timber.e(e) { "getCyriLinAppData error" }
        }
        return null
    }

    /**
     * Removes the ink view and its fragment.
     */
    protected fun removeInk() {
        try {
            // inkOpen is cleared first so selection updates from the page are accepted again;
            // failures are logged.
            inkOpen = false
            if (containerView != null) {
                containerView!!.removeView(inkContainer)
            }
            val manager = activity.supportFragmentManager
            val transaction = manager.beginTransaction()
            transaction.remove(inkFragment)
            transaction.commitAllowingStateLoss()
            setInkMode(false)
        } catch (e: Exception) {
            logger.error("Removing ink", e)
        }

    }

    open fun formatStats(): String {
        // Label and count pairs in the order words, characters with spaces, without spaces, lines,
        // paragraphs.
        return activity.getString(R.string.show_formatted_note_stats,
            activity.getString(R.string.words),
            wordCount,
            activity.getString(R.string.char_w_spaces),
            charsWithSpaces,
            activity.getString(R.string.char_wo_spaces),
            charsWithoutSpaces,
            activity.getString(R.string.lines),
            lineCount,
            activity.getString(R.string.paragraphs),
            paragraphCount)
    }

    open fun requestBlur() {
        // Sent without immediately; the callback only logs.
        if (!isWebViewAvailable() || !isBridgeAvailable()) {
            return
        }
        logger.debug("requestBlur()", null)
        val command = CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.BLUR)
        bridge!!.execCommand(command, false, object : Consumer<Int?> {
            override fun accept(integer: Int?) {
                logger.debug("requestBlur(): done!", null)
            }
        })
    }

    open fun getScrollJson(): JsonObject {
        // AI media notes always start at the top (0); others at the caret position.
        val json = JsonObject()
        val data = JsonObject()
        data.addProperty("top", if (isAiMediaNote()) 0f else currentCaretPosition)
        json.add("note", data)
        return json
    }

    open fun requestEditable(editable: Boolean) {
        // Sent without immediately; the callback only logs.
        if (!isWebViewAvailable() || !isBridgeAvailable()) {
            return
        }
        logger.debug("requestEditable($editable)", null)
        val command = CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.EDITABLE)
        command.setData(editable)
        bridge!!.execCommand(command, false, object : Consumer<Int?> {
            override fun accept(integer: Int?) {
                logger.debug("requestEditable($editable): done!", null)
            }
        })
    }

    override fun onAttachedToWindow() {
        // The header's height changes set activeIndex: a 240 px header at density 3 is 80 dp,
        // giving 81, and a changed value updates the margin.
        super.onAttachedToWindow()
        if (!isInEditMode && fragment != null) {
            val v = (fragment as CeNoteFragment).view
            if (v != null) {
                editorContainer = v.findViewById(R.id.note_header_container)
            }
            if (editorContainer != null) {
                val listener = View.OnLayoutChangeListener { v1, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                    val offset = ((bottom - top).toFloat() / (DisplayUtils.getDensity())).toInt()
                    val newIndex = offset + 1
                    if (newIndex != activeIndex) {
                        activeIndex = newIndex
                        updateMargin()
                    }
                }
                editorContainer!!.addOnLayoutChangeListener(listener)
                headerLayoutListener = listener
                headerLayoutContainer = editorContainer
            }
            if (v != null) {
                fakeScrollbar = v.findViewById(R.id.fake_scrollbar)
                if (fakeScrollbar != null && isWebViewAvailable()) {
                    webView?.setFakeScrollbar(fakeScrollbar)
                }
            }
        }
        // Applies a key listener set before the web view existed.
        if (webView != null && keyListener != null) {
            webView!!.setOnKeyListener(keyListener)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // On tablets with a selection, the last selection is restored 100 ms later and the web
        // view takes focus once the page answers.
        super.onConfigurationChanged(newConfig)
        logger.debug("****** onConfigurationChanged(): $selection", null)
        if (TabletUtils.isTablet() && selection != null) {
            val restoreJson = AttributeMap.of("restoreLastSelection", true)
            uiHandler.postDelayed({
                applyScrollStateWithCallback(restoreJson, false, object : Consumer<Int?> {
                    override fun accept(integer: Int?) {
                        webView!!.requestFocus()
                    }
                })
            }, 100)
        }
        configChanged.set(true)
    }

    override fun onDetachedFromWindow() {
        // Removes the header listener, the global focus listener and the key listener, and drops
        // the Rx subscriptions.
        super.onDetachedFromWindow()
        headerLayoutListener?.let { headerLayoutContainer?.removeOnLayoutChangeListener(it) }
        headerLayoutListener = null
        headerLayoutContainer = null
        val hostActivity = activity
        if (hostActivity != null) {
            val mRoot = hostActivity.findViewById<ViewGroup>(android.R.id.content)
            if (focusChangeListener != null && isWebViewAvailable()) {
                webView!!.viewTreeObserver.removeOnGlobalFocusChangeListener(focusChangeListener)
                focusChangeListener = null
            }
        }
        if (webView != null) {
            webView!!.setOnKeyListener(null)
        }

        disposables.clear()
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun onFinishInflate() {
        try {
            if (AppPrefs.TestPrefs.mockWebviewUpdate.value) {
                throw Exception("Mock Webview Update")
            }

            val webview = (findViewById<ViewStub>(R.id.common_editor)).inflate() as CeWebView

            webView = webview

            webview.setVerticalScrollBarEnabled(false)
            webview.setHorizontalScrollBarEnabled(false)

            // WebView package lookups and renderer priority need API 26 (O).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val webViewApp = WebView.getCurrentWebViewPackage()
                if (webViewApp != null) {
                    logger.debug("WebView version: " + webViewApp.versionName, null)
                }
                setRenderPriority()
            }

            webview.setBackgroundColor(webView!!.resources.getColor(R.color.ce_background))
            // The page may call only this one method through androidUtils.
            webview.addJavascriptInterface(object {

                @JavascriptInterface
                fun convertEvernoteLinkToPublicLink(url: String): String? {
                    return EvernoteLinks.convertToPublicUrl(activity.account, url)
                }
            }, "androidUtils")
            webview.setVerticalScrollbarOverlay(true)

            focusChangeListener = ViewTreeObserver.OnGlobalFocusChangeListener { oldFocus, newFocus ->
                logger.debug("onGlobalFocusChanged(): keyboard $oldFocus -> $newFocus", null)
                // Moving focus from the web view to the title marks the title focused and clears
                // the selection, so the page does not reapply it.
                if (oldFocus === webView && newFocus != null && newFocus.id == R.id.title) {
                    logger.debug("onGlobalFocusChanged(): temporarily ignoring webview scroll events", null)
                    webView!!.markTitleFocused()
                    setSelection(null)
                }
            }
            webview.viewTreeObserver.addOnGlobalFocusChangeListener(focusChangeListener)
            if (!isInEditMode) {

                if (AccountUtils.features().isEnabled()) {
                    WebView.setWebContentsDebuggingEnabled(true)
                }
                val ws = webView!!.settings
                ws.setJavaScriptEnabled(true)
                ws.setBuiltInZoomControls(true)
                ws.setDisplayZoomControls(false)
                ws.setDomStorageEnabled(true)
                ws.setDatabaseEnabled(true)
                ws.setAppCacheMaxSize(8L * 1024 * 1024) // 8MB
                ws.setAppCachePath(context.applicationContext.cacheDir.absolutePath)
                ws.setAppCacheEnabled(true)
                ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
                ws.setAllowFileAccess(true)
            }
            webview.setWebChromeClient(object : JavascriptConsoleClient() {
                override fun onHideCustomView() {
                    super.onHideCustomView()
                    logger.info("WebView hide custom view!", null)
                    hideCustomView(this@RichTextComposerCe)
                }

                override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
                    super.onShowCustomView(view, callback)
                    logger.info("WebView show custom view!", null)
                    showCustomView(this@RichTextComposerCe, view, callback)
                }
            })
            webview.setWebViewClient(object : CeWebViewClient(this@RichTextComposerCe) {
                override fun onPageFinished(view: WebView, url: String?) {
                    super.onPageFinished(view, url)
                    // Only a pending switch is completed, 300 ms after the page finishes.
                    if (editorSwitchListener != null) {
                        // Completes the pending editor switch after a short delay
                        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_SWITCH_EDITOR), 300)
                    }
                }
            })
            webview.setCopyPasteEventCallback(isPelteLio, object : CeWebView.CopyPasteCallback {

                override fun onCopy() {
                    if (fragment is PelteLioFragment) {
                        (this@RichTextComposerCe.fragment as PelteLioFragment).clearCommandState()
                    }
                }

                override fun onCut() {
                    if (fragment is PelteLioFragment) {
                        (this@RichTextComposerCe.fragment as PelteLioFragment).resetCommandState()
                    }
                }
            })
            if (this !is ReviewComposer) {
                webview.setOnClickListener { fragment.updateEditSkittleAppearance() }
            }
            webview.setOnScrollChangedListener(object : StretchScrollView.OnScrollChangedListener {
                override fun onScrollChanged(l: Int,
                                             t: Int,
                                             oldScrollX: Int,
                                             oldScrollY: Int) {
                    // Scroll events before content loads are ignored. The header moves with the
                    // page, and the ratio is t over the scroll range: t 500 over a range of 2000
                    // px gives 0.25.
                    if (!isContentLoaded) {
                        return
                    }
                    refreshFragmentState()
                    if (editorContainer != null) {
                        editorContainer!!.translationY = (-t).toFloat()
                    }
                    if (fakeScrollbar != null) {
                        fakeScrollbar!!.setOffset(t)
                    }
                    // Try to compute scroll ratio and inform the system
                    val scrollRange = webView!!.computeVerticalScrollRange() - webView!!.height
                    if (scrollRange > 0) {
                        val range = t / scrollRange.toFloat()
                        onEditorScroll(range, t)
                    }
                    val fragment = this@RichTextComposerCe.fragment
                    if (fragment != null) {
                        (fragment as CeNoteFragment).onScrollChanged(l, t, oldScrollX, oldScrollY)
                    }
                }
            })
            // A zoom change resends the margin, since the page's scale changed.
            webview.setOnScaleChangedListener { updateMargin() }
            webview.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                private var pendingLayout: Runnable? = null

                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // The fake scrollbar follows the web view's height; its relayout is posted,
                    // reusing one runnable.
                    if (fakeScrollbar != null) {
                        (fakeScrollbar!!.layoutParams as FrameLayout.LayoutParams).height = bottom - top
                        if (pendingLayout == null) {
                            pendingLayout = Runnable { fakeScrollbar!!.requestLayout() }
                        }
                        uiHandler.post(pendingLayout!!)
                    }
                }
            })

            // Review composers neither create a bridge nor load the editor here.
            if (this !is ReviewComposer) {
                loadEditorBridge()
            }
            webview.setUndoManager(jsBridgeHelper)
            webview.setBridge(bridge, isUnoNote())
            // Blank data is loaded before the editor page.
            webview.loadData("", "text/html", null)
            editorController = NoteFinder(webview)
            val callback = editorCallback
            if (callback != null) {
                editorController?.setFindListener(callback)
            }
            logger.debug("loadCe RichTextComposerCe isInEditMode() $isInEditMode", null)
            if (!isInEditMode) {
                logger.debug("loadCe RichTextComposerCe loadEmptyUrl", null)
                if (this !is ReviewComposer) {
                    loadEditor()
                }
            }
            super.onFinishInflate()


        } catch (e: Exception) {
            logger.error("Error initializing web view", e)
            webViewUnavailable = true
            fragment.showErrorDialog(R.string.webview_not_available)
        }

    }


    /**
     * Same as the two-argument constructor with no attributes.
     */
    constructor(context: Context) : this(context, null)

    /**
     * Note metadata kept by setRichText for Uno notes.
     */
    @JvmField
    protected var draftMetaInfo: MetaInfo? = null
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // A back key the fragment wants ignored returns false; while ink is open its page
        // controller may consume the key first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val noteFragment = fragment
            if (noteFragment != null && (noteFragment as CeNoteFragment).shouldIgnoreBackKey()) {
                return false
            }
        }
        if (inkOpen) {
            val inkFragment = inkFragment
            if (inkFragment != null) {
                val controllerBase = inkFragment.getPageController()
                if (controllerBase != null && (controllerBase as PageViewController).handleKeyDown(keyCode, event)) {
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onSoftKeyboardStateChanged(open: Boolean): Boolean {
        // Returns false in every case.
        if (!isWebViewAvailable()) {
            return false // don't care about any IME state if the webview isn't available
        }

        // Only the last change within 500 ms is handled; an earlier waiting runnable is removed.
        val previousRunnable = focusRunnable
        if (previousRunnable != null) {
            uiHandler.removeCallbacks(previousRunnable)
        }

        val runnable = Runnable {
            logger.debug(
                "***** onSoftKeyboardStateChanged(): open:$open",
                null
            )

            // Closed keyboard: a hardware keyboard keeps focus, a system-hidden keyboard restores
            // the selection, and otherwise focus and selection are cleared. A stopped activity
            // keeps focus.
            if (!open) {
                if (fragment.isActivityRunning()) {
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
                        webView!!.clearCursorAndFocus()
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
                // An opened keyboard restores the last selection only when none is set, the web
                // view has focus and the title does not.
                inkRestored = true
                if (!KeyboardUtils.shouldSkipSelectionRestore() &&
                    selection == null && webView!!.hasFocus() && fragment.noteDetailTitleView?.isTitleFocused() != true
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

        uiHandler.postDelayed(runnable, 500)
        // The toolbar refresh (pendingRunnable) is removed first so that it is queued at most once, and it is only posted
        // again while the fragment is attached to an activity.
        uiHandler.removeCallbacks(pendingRunnable)
        if (fragment.isAttachedToActivity()) {
            uiHandler.post(pendingRunnable)
        }
        return false
    }

    override fun hasPendingLoads(): Boolean {
        // True while a focus command awaits its answer.
        return pendingCount.get() > 0
    }

    /** The editor scrolled: the review composer shows its loading state; the note editor keeps its own. */
    open fun refreshFragmentState() {
    }

    /** Scroll position as a ratio of the scroll range and in pixels: the review composer records it as reading progress. */
    open fun onEditorScroll(scrollRatio: Float, scrollY: Int) {
    }

    /** The content is shown: the review composer leaves its loading state. */
    open fun notifyFragmentReady() {
    }

    /**
     * The fragment's guid, read on each access.
     */
    open val noteGuid: String?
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
                        cyrilinData = CyriLinAppData.defaultData()
                    }
                }
                editorOffset = cyrilinData!!.editorOffset
            } else {
                editorOffset = 0
            }
            // Example: activeIndex 300 at content scale 2.0 gives 150; in CyriLin mode with an
            // editor offset of 40 it gives 190.
            return activeIndex / webView!!.getZoomLevel() + editorOffset
        }

    fun requestCeFocus() {
        // Only for a loaded editor; force makes the page take focus.
        if (isWebViewAvailable() && isBridgeAvailable() && isContentLoaded) {
            fragment.prepareEditorFocus()
            webView!!.requestFocus()
            logger.log(5, "requestRTCFocus(): RTE_FOCUS ")
            requestRTEFocus(
                JsonBuilder.of("force", true),
                false,
                true,
                null
            )
        }
    }

    fun requestNormalFocus(c: Consumer<Int?>?) {
        // Plain FOCUS instead of RTE_FOCUS; the callback gets the answer.
        if (isWebViewAvailable() && isBridgeAvailable() && isContentLoaded) {
            fragment.prepareEditorFocus()
            webView!!.requestFocus()
            logger.log(5, "requestNormalFocus(): Focus ")
            requestRTEFocus(
                null,
                false,
                false,
                c
            )
        }
    }

    fun requestCeFocusFromTitle() {
        // Does not wait for loaded content, so it also works right after the title loses focus.
        if (!isWebViewAvailable()) {
            return
        }
        fragment.prepareEditorFocus()
        webView!!.requestFocus()
        logger.log(5, "requestRTCFocus(): RTE_FOCUS ")
        requestRTEFocus(null, false, true, null)
    }

    fun setAttachmentEditRef(ref: String?) {
        attachmentEditRef = ref
    }

    override fun setCEVersion(version: String?) {
        // Recorded on the current editor type.
        logger.debug("CE Version is $version", null)
        editorType?.version = version
    }

    fun setCeFocusChangeListener(listener: Consumer<Boolean>?) {
        // Told first on every focus change.
        booleanCallback = listener
    }

    fun setEditable(editable: Boolean) {
        // No completion callback.
        setEditable(editable, null)
    }

    fun setFindListener(listener: NoteFinder.FindListener?) {
        // Stored even before the find helper exists.
        editorCallback = listener
        val controller = editorController
        if (controller != null) {
            controller.setFindListener(listener)
        }
    }

    override fun setOnKeyListener(listener: View.OnKeyListener?) {
        // Kept for a web view created later and applied to the current one.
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
            webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false)
        }
    }

    override fun setRichText(
        enml: CharSequence, attachments: Map<String, Attachment>?,
        meta: MetaInfo?, richTextListener: RichTextComposer.RichTextListener?
    ) {
        // Loading starts at 1 and the time is recorded for the change throttle; the page is asked
        // for its changes before content is sent.
        switchLoadingState(1)
        lastUpdateTime = System.currentTimeMillis()
        if (isUnoNote()) {
            draftMetaInfo = meta
        }
        notifyContentChanged()
        val data = JsonBuilder.create()
        data.put("type", "enml")
        // With the trial check on and the test override not x, the first load sends the override
        // and clears isActive; later loads send the note.
        if (AccountUtils.features().isTrialExpired() && "x" != TestPrefs.OVERRIDE_NOTE_ENML.value) {
            data.put("content", if (isActive) TestPrefs.OVERRIDE_NOTE_ENML.value else enml.toString())
            isActive = false
        } else {
            data.put("content", enml.toString())
        }
        val noteFragment = fragment
        val datas = buildAttachmentCeMap(
            attachments,
            if (noteFragment != null) (noteFragment as CeNoteFragment).shouldShowRawHtml() else false
        )
        data.put("scrollToTop", "false")
        // Resources are sent by hash; OCR is allowed per the fragment.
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
                    val resourceHash = HexUtil.formatHexString(attachment.mResourceHash, false)
                    resources.put(resourceHash, createAttachmentData(attachment, resourceHash, allowOCR))
                }
                data.put("resources", resources.build())
            }
        }
        val payload = CeJavascriptCommand.CommandBuilder(CeCommand.RTE_CONTENT)
        payload.setData(data)
        if (isBridgeAvailable()) {
            isEmpty = false
            switchLoadingState(1)
            // Incoming attachments reuse the URI of a known attachment under the same key, then
            // join the collection.
            if (attachments != null) {
                // reuse the uri of attachments that are already known for the same reference
                val updatedAttachments = LinkedHashMap(attachments)
                for (attRef in updatedAttachments.keys) {
                    val known = this.attachments.getGroup(attRef)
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
                richTextListener?.onRichTextLoaded()
                fragment.onRichTextLoaded()
            } else {
                val noteBridge = bridge
                val noteCommand = CeJavascriptCommand.CommandBuilder(CeCommand.NOTE)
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
                noteCommand.setData(noteData)
                noteBridge!!.execCommand(noteCommand, true, null)
                // Loading state 2 starts the 30 s timeout before content is sent.
                switchLoadingState(2)
                // A classic editor whose content has not loaded is handed to LoadContentRunnable
                // on the UI thread; otherwise RTE_CONTENT is sent with EditorLoadCallback.
                if (editorType.isCe && !(fragment as CeNoteFragment).ceContentLoaded && !isLoaded) {
                    logger.debug("loadContent skiped RTE.CONTENT $editorType", null)
                    activity.runOnUiThread(LoadContentRunnable(this, richTextListener))
                } else {
                    logger.debug("loadContent: excute RTE.CONTENT$editorType", null)
                    bridge!!.execCommand(
                        payload,
                        true,
                        EditorLoadCallback(this, richTextListener)
                    )
                }
            }
        }
    }

    /**
     * Not forced, so it is ignored while ink is open.
     */
    fun setSelection(trimmedSelection: String?) {
        setSelection(trimmedSelection, false)
    }

    fun setShowKeyboardOnResume(show: Boolean) {
        showKeyboardOnResume = show
    }

    override fun setSimpleText(html: CharSequence) {
        // Dialog 3394 is scheduled for 2 s later, even without a bridge; a loaded answer cancels
        // it and finishes loading.
        isEmpty = false
        val exitLoadingState =
            Runnable { fragment.betterShowDialog(3394) }
        uiHandler.postDelayed(exitLoadingState, 2000)
        if (!isBridgeAvailable()) {
            return
        }
        val simpleTextBridge = bridge
        val payload = CeJavascriptCommand.CommandBuilder(CeCommand.RTE_CONTENT)
        val data = JsonBuilder.create()
        data.put("type", "html")
        data.put("content", html.toString())
        payload.setData(data)
        simpleTextBridge!!.execCommand(
            payload,
            false,
            Consumer<Int> {
                switchLoadingState(7)
                uiHandler.removeCallbacks(exitLoadingState)
                this@RichTextComposerCe.fragment.onRichTextLoaded()
                logger.debug("****** setSimpleText(): Content loaded!", null)
            }
        )
        super.setSimpleText(html)
    }

    fun setWebViewBackgroundColor(color: Int) {
        // Does nothing without a web view.
        val webView: WebView? = this.webView
        if (webView != null) {
            webView.setBackgroundColor(color)
        }
    }

    fun setiCeNoteRichTextListener(listener: ICeNoteRichTextListener?) {
        richTextListener = listener
    }

    /** Asked first when the editor takes the focus (a tap on the note): true when it handled the edit itself. */
    private var richTextListener: ICeNoteRichTextListener? = null

    fun gainRteFocus() {
        // Before the keyboard has opened, a tap is simulated at 8 dp across and activeIndex dp
        // down: density 2 and activeIndex 57 give (16, 114). The same event is reused for the up
        // and then recycled.
        if (isWebViewAvailable() && isBridgeAvailable()) {
            webView!!.requestFocus()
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
                down.action = MotionEvent.ACTION_UP
                webView!!.dispatchTouchEvent(down)
                down.recycle()
            }
            logger.log(5, "requestRTCFocusFromTitle(): RTE_FOCUS ")

            // 100 ms later the caret goes to the top with scrolling; force only before the
            // keyboard has opened.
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
        // The web view is destroyed and dropped, so availability checks fail afterwards; dialog
        // 3439 is shown.
        logger.error("handleRenderError()", null)
        val webView = this.webView
        if (webView != null) {
            ViewUtil2.removeFromParent(webView)
            webView.destroy()
            this.webView = null
        }
        activity.betterShowDialog(3439)
    }

    protected open fun applyScrollState(object_: JSONObject?) {
        // Sent immediately as an RTE focus.
        requestRTEFocus(object_, true, true, null)
    }

    fun hasHardwareKeyboard(): Boolean {
        val webView = this.webView
        return webView != null && webView.shouldUseSoftKeyboard()
    }

    protected open fun applyScrollStateWithCallback(object_: JSONObject?, keyboardOpen: Boolean, callback: Consumer<Int?>?) {
        // RTE focus, sent immediately only if keyboardOpen is true.
        requestRTEFocus(object_, keyboardOpen, true, callback)
    }

    override fun insertAttachmentAsync(
        attachment: Attachment?,
        types: Array<String>?,
        paths: Array<String>?
    ): Completable {
        // Deferred until subscribed; inserted after the attachment being edited, and stored under
        // the hash the insert returns.
        val action = Action {
            if (TestPrefs.DELAY_ATTACHMENT_INSERT.value) {
                SystemClock.sleep(3000L)
            }
            if (attachment != null) {
                Tracker.trackEvent("note", "note_editor_action", "attachment", 0L)
                val ref = handleAttachment(attachment, "insert", null, attachmentEditRef)
                this.attachments.add(attachment, ref)
            }
        }
        return RxJavaPlugins.onAssembly(CompletableFromAction(action))
    }

    fun sendEmptyKeyEvent() {
        // Action 0 and key code 0 are ACTION_DOWN and KEYCODE_UNKNOWN.
        val ic = BaseInputConnection(webView!!, true)
        ic.sendKeyEvent(KeyEvent(0, 0))
    }

    protected open fun restoreLastSelection() {
        // Without a stored selection the page restores its own last selection.
        val lastSelection = this.lastSelection
        requestRTEFocus(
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
        // PelteLio and review composers replace each entry with an AttachmentCe whose hash comes
        // from the hex key and whose state comes from the draft file. An exception stops the
        // conversion, leaving later entries unchanged.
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
        // Clears the edited attachment's reference.
        attachmentEditRef = null
    }

    fun reloadEditor() {
        // The bridge interface is removed and its executors reset before the page reloads; the
        // bridge is not recreated.
        val webView: WebView? = this.webView
        if (webView != null) {
            webView.removeJavascriptInterface("noteEditor")
        }
        bridge?.resetExecutors()
        this.webView!!.loadUrl(editorType!!.fileUrl)
    }

    override fun insertLink(url: String) {
        // The result comes back through onLinkInsertResult.
        if (!isBridgeAvailable()) {
            return
        }
        val command = CeJavascriptCommand.CommandBuilder(CeCommand.CREATE_LINK)
        command.setData(url)
        bridge!!.execCommand(command, true, null)
    }

    fun schedulePendingTask() {
        // Keyboard refresh in 200 ms, only with a bridge.
        if (!isBridgeAvailable()) {
            return
        }
        uiHandler.postDelayed(refreshRunnable, 200L)
    }

    fun syncContent() {
        // commandPending holds off margin updates until after the render, when the page is asked
        // for its changes.
        if (!isWebViewAvailable()) {
            return
        }
        commandPending = true
        webView!!.runAfterRender(Runnable {
            commandPending = false
            notifyContentChanged()
        })
    }

    /**
     * Commits what the editor shows, as syncContent does (the content change is reported once the
     * web view has rendered), then runs [onSaved] on the main thread. Without a web view there is
     * nothing to commit and [onSaved] runs at once.
     */
    /**
     * Saves the note's draft with what the editor holds (an attachment was just added to it): the
     * fragment's save runs on the main thread; [force] saves even when no edit is pending.
     */
    fun saveContent(force: Boolean) {
        // Posted to the UI thread; no fragment means no save.
        uiHandler.post { fragment?.saveIntermediate(force, false, null) }
    }

    /**
     * Without a web view there is nothing to wait for.
     */
    fun saveContent(onSaved: () -> Unit) {
        if (!isWebViewAvailable()) {
            onSaved()
            return
        }
        commandPending = true
        webView!!.runAfterRender(Runnable {
            commandPending = false
            notifyContentChanged()
            onSaved()
        })
    }

    fun setEditable(editable: Boolean, callback: EditableCallback?) {
        // The flag is stored at once; the ACTIVE command goes out on the UI thread, and the
        // callback runs after sending, not after the page answers.
        if (!isBridgeAvailable()) {
            return
        }
        this.editable = editable
        uiHandler.post {
            if (!editable) { // if we are setting the note to view only mode then clear the selection
                selectionHelper!!.clearSelection()
            }
            val activeBridge = this.bridge
            val command = CeJavascriptCommand.CommandBuilder(CeCommand.ACTIVE)
            command.setData(editable)
            activeBridge!!.execCommand(command, true, null)
            callback?.onComplete()
        }
    }

    fun setSelection(selection: String?, force: Boolean) {
        // Forced calls pass even while ink is open.
        if (!force && inkOpen) {
            logger.log(
                5,
                (StringBuilder("****** setSelection(): IGNORED because we are in ink editor: ").append(selection)
                    .append(" ")).toString()
            )
            return
        }
        logger.log(
            5,
            (StringBuilder().append("****** setSelection(): ").append(selection).append(" force:").append(force)
                .append(" ")).toString()
        )
        // The text null from the page becomes null.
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

    /** The editable state last sent to the editor (ACTIVE); false until the fragment makes it editable. */
    private var editable = false

    fun isEditable(): Boolean = editable

    /** The fragment's formatting bar stays hidden until the note's content has loaded in the editor. */
    fun shouldHideFormattingBar(): Boolean = !isContentLoaded

    /**
     * Keeps the current selection as the one to restore (as onPause does), so that content
     * inserted after another screen returns (an attachment) goes where the caret was.
     */
    fun saveSelection() {
        selection?.let { lastSelection = it }
    }

    /**
     * A permission was granted or denied: the note's resources are requested again, so that
     * attachments that could not be read before (storage) are read now.
     */
    fun onPermissionsChanged() {
        onResourcesChanged(null)
    }

    // Notified after the editable state has been sent to the editor.
    interface EditableCallback {
        fun onComplete()
    }

    companion object {
        /**
         * Flags and logger shared by all composers.
         */
        @JvmField
        val DEFAULT_FLAGS = 0
        @JvmField
        internal val logger = Logger2.forClass(RichTextComposerCe::class.java)
        /**
         * Commands substituted into the init script: the style states, value changes and
         * enablement the page reports.
         */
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
        fun publishProgress(richTextComposerCe: RichTextComposerCe, str: String, f: Float?) {
            // No subject means the download is untracked or done, and the value is dropped.
            val subject = richTextComposerCe.downloadSubjects[str]
            if (subject != null) {
                subject.onNext(f)
            }
        }
        /**
         * Alias of logger.
         */
        internal val LOGGER: Logger2 = logger
        @JvmStatic
        fun scrollToProgress(editor: RichTextComposerCe,
                             progress: Float,
                             retries: Int) {
            // The ratio is clamped to 0..1: 1.3 becomes 1, and 0.4 over a 3000 px range scrolls to
            // 1200. A zero range, as before layout, retries through restoreReadingProgress.
            var didScroll = false
            val webView = editor.webView
            if (editor.isWebViewAvailable() && webView != null) {
                // Constrain range for the progress value from 0 to 1
                val cappedProgress = max(0f, min(1f, progress))
                val scrollRange = webView!!.computeVerticalScrollRange() - webView.height
                Logger2.logDebug("scrollToByProgress scrollRange: $scrollRange")
                Logger2.logDebug("scrollToByProgress progress :$cappedProgress")
                if (scrollRange != 0) {
                    val scrollOffset = (scrollRange * cappedProgress)
                    webView.scrollTo(0, scrollOffset.toInt())
                    didScroll = true
                }
            }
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
            // Within 50 px counts as reached: offset 1200 at scrollY 1180 stops. Otherwise it
            // scrolls, records the position and retries up to the cap in tryScrollToOffset.
            val webView = editor.webView ?: return
            Logger2.logDebug("tryScrollToOffset mFakeScrollbar.getOffset()$offset")
            Logger2.logDebug("tryScrollToOffset mFakeScrollbar.getOffset()" + webView
                    .scrollY + " targe ragnge " + webView.computeVerticalScrollRange())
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

        @JvmStatic
        fun getDraftLoadState(guid: String?,
                              inBusiness: Boolean,
                              resourceRef: String?): AttachmentState {
            // The draft copy is checked first and then the note directory; any exception counts as
            // unloaded.
            return try {
                val fileHelper =
                    AccountUtils.accountManager()!!.getAccount()!!.fileHelper
                val route = fileHelper.getNoteDirPath(guid, inBusiness, true)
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
            // The highlight rects for image matches are added to the boxes array before ACCENTUATE
            // is sent, clearing earlier highlights first.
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
            // Sends PASTE for attached PelteLio fragments and RTE_INSERT_TEXT otherwise.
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

        @JvmStatic
        fun completeResourceDownload(editor: RichTextComposerCe,
                                              payload: String) {
            val subject = editor.downloadSubjects[payload]
            Logger2.logDebug("downloadResource():: complete $payload",
                    ", " + HttpClientFactory.describeState())
            if (subject != null) {
                subject.onComplete()
                editor.downloadSubjects.remove(payload)
            }
        }

        @JvmStatic
        internal fun showCustomView(editor: RichTextComposerCe, view: View,
                                    callback: WebChromeClient.CustomViewCallback) {
            // The container is attached to the activity's decor view only when the context is an
            // Activity; failures are logged.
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

        /**
         * Alias of logger.
         */
        @JvmField
        protected val LOG: Logger2 = logger

        /**
         * Placed into the init script's trackStateChanges, trackValueChanges and
         * trackEnabledChanges.
         */
        @JvmStatic protected val trackStateChanges: Array<CeCommand> = stateChangeCommands

        @JvmStatic protected val trackValueChanges: Array<CeCommand> = commandTypes

        @JvmStatic protected val trackEnabledChanges: Array<CeCommand> = editActionButtons

        /**
         * Preference key read by getComponents.
         */
        private const val KEY_SHOW_NOTE_COUNTER_COMPONENTS = "key_show_note_counter_components"
        /**
         * The handler message that completes a pending editor switch.
         */
        private const val MSG_SWITCH_EDITOR = 102

    }
}
