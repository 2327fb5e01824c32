package com.evernote.note.composer.richtext

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.annotation.Keep
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.annotation.WorkerThread
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.android.ce.EditorController
import com.evernote.android.ce.EditorMode
import com.evernote.note.composer.AttachmentCollection
import com.evernote.note.composer.richtext.ce.CeCommandDialog
import com.evernote.note.composer.richtext.ce.CeEditor
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.CeWebView
import com.evernote.note.composer.richtext.ce.CeWebViewClient
import com.evernote.note.composer.richtext.ce.FakeScrollbar
import com.evernote.note.composer.richtext.ce.JavascriptConsoleClient
import com.evernote.note.composer.richtext.ce.UndoRedoController
import com.evernote.publicinterface.EvernoteLinks
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.AccountUtils
import com.evernote.util.AttributeMap
import com.evernote.util.KeyboardVisibilityDetector
import com.evernote.util.StringUtils2
import com.evernote.util.TabletUtils
import com.google.gson.JsonObject
import com.obnevio.R
import com.obnevio.note.composer.richtext.ce.event.CeEventRouter
import com.obnevio.note.composer.richtext.ce.event.RichTextComposerHandle
import com.obnevio.cyrilin.note.model.CyriLinAppData
import com.obnevio.peltelio.note.PelteLioFragment
import app.cyrilin.CyriLinRepository
import androidx.core.util.Consumer
import functional.Optional
import logging2.Logger2 as LogHolder
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONException
import org.json.JSONObject
import undo.UndoCapabilities

open class RichTextComposerCe : RichTextComposer<CeNoteFragment>, CeEditor, CeCommandDialog.CeCommandCallback, KeyboardVisibilityDetector.KeyboardStateListener, RichTextComposerHandle, CeJavascriptBridge.EditorCallbacks {

    @Keep
    class ContentFromCe {

        @com.google.gson.annotations.SerializedName("success")
        var success: Boolean = false

        @com.google.gson.annotations.SerializedName("value")
        @Nullable
        var enml: String? = null

        @com.google.gson.annotations.SerializedName("yDoc")
        @Nullable
        var yDoc: String? = null

        @com.google.gson.annotations.SerializedName("commentYDoc")
        var commentYDoc: String? = null

        override fun toString(): String {
            // When Evernote.q() is true, the default toString is used so the note content is left
            // out of the string.
            return if (Evernote.q()) {
                super.toString()
            } else {
                "ContentFromCe{" + "success=" + success + ", enml='" + enml + '\''.toString() + ", yDoc='" + yDoc + '\''.toString() + ", commentYDoc='" + commentYDoc + '\''.toString() + '}'.toString()
            }
        }
    }

    private var firstLine: String? = null
    private var isEmpty: Boolean = true
    var wordCount: Int = 0
    var paragraphCount: Int = 0
    var charsWithSpaces: Int = 0
    var charsWithoutSpaces: Int = 0
    var lineCount: Int = 0

    lateinit var ceLoader: EditorController

    var bridge: CeJavascriptBridge? = null

    var cyrilinData: CyriLinAppData? = null

    var attachments = AttachmentCollection()

    var activeIndex: Int = -1

    var layoutFlag: Boolean = false

    override fun getUndoManager(): UndoCapabilities {
        return jsBridgeHelper
    }

    /**
     * Pulls the ENML from the CE editor.
     */
    @WorkerThread
    fun getEnml(reset: Boolean): ContentFromCe? {
        val attrs = AttributeMap.create()
        attrs.put("type", "enml")
        attrs.put("resetChangesState", reset)

        val ce = fetchContentFromCe(attrs)

        // A response whose ENML is empty throws, but a null response only logs and returns null,
        // so callers must handle both an exception and a null result.
        if (ce != null && StringUtils2.isEmpty(ce.enml)) {
            logger.error("getEnmlFromCE:: enml from ce is empty! ", null)
            throw IllegalStateException("getEnmlFromCE:: enml from ce is empty! ")
        } else if (ce == null || StringUtils2.isEmpty(ce.enml)) {
            logger.error("getEnmlFromCE:: got null! ", null)
        } else {
            val noteFragment = fragment
            logger.debug(
                "${if (noteFragment == null) "" else (noteFragment as CeNoteFragment).noteGuid} getEnmlFromCE:: enml length ${ce.enml!!.length}",
                null
            )
        }

        return ce
    }

    protected lateinit var editorController: ContentController

    protected var editorCallback: ContentController.Listener? = null

    protected var linkCount: Int = 0

    protected var selection: String? = null

    protected var lastSelection: String? = null

    protected var pendingCount: AtomicInteger = AtomicInteger()

    protected var dirtyState: Optional<Boolean> = Optional.empty()

    private var webViewUnavailable: Boolean = false

    private var editorSwitchListener: RichTextComposer.EditorSwitchCallback? = null

    private var containerView: ViewGroup? = null

    protected lateinit var jsBridgeHelper: UndoRedoController

    protected var editorContainer: ViewGroup? = null
    var fakeScrollbar: FakeScrollbar? = null

    /** Key listener passed on to the web view. */
    var keyListener: View.OnKeyListener? = null

    private var focusChangeListener: ViewTreeObserver.OnGlobalFocusChangeListener? = null

    protected lateinit var editorType: EditorMode

    lateinit var eventHandler: CeEventRouter

    private val disposables = io.reactivex.disposables.CompositeDisposable()

    companion object {

        protected val logger: LogHolder = LogHolder.forClass(RichTextComposerCe::class.java)

        private const val MSG_SWITCH_EDITOR = 102

    }

    /**
     * Parses the stats returned by the editor.
     */
    fun updateStats2(str: String?, resetChanges: Boolean) {
        if (str == null) {
            logger.debug("Got stats from CE: str is null !", null)
            return
        }
        try {
            val obj = JSONObject(str)
            logger.debug("Got stats from CE: " + toLoggableJson(obj), null)
            val oldTodoCount = todoCount
            todoCount = obj.getInt("todo")
            if (listener != null && todoCount != oldTodoCount) {
                if (todoCount > 0) {
                    (listener as NewNoteFragment.ComposerListener).onChecklistEnabled()
                } else {
                    (listener as NewNoteFragment.ComposerListener).onChecklistDisabled()
                }
            }

            firstLine = obj.optString("firstLine", null)

            // Optional keys overwrite state only when present, so a stats payload without them
            // leaves the previous values in place.
            if (obj.has("isEmpty")) {
                isEmpty = obj.getBoolean("isEmpty")
            }

            if (obj.has("isDirty")) {
                logger.debug(
                    "get stats:" + dirtyState.orElse(false) + " \$\$json:" + obj.getBoolean("isDirty") + " \$\$optional:" + Optional.of(obj.getBoolean("isDirty")).orElse(false) + " \$\$json:" + toLoggableJson(obj),
                    null
                )
                // dirtyState stays empty until the first stats payload that carries isDirty.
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
                // The editor may send the literal text "null"; it is stored as a real null.
                lastSelection = if (lastSel != null && lastSel != "null") lastSel else null
            }
        } catch (e: JSONException) {
            logger.error("Can't parse stats returned by CE", e)
        }

    }

    override fun runCommand(command: CeJavascriptCommand.CommandBuilder) {
        if (!isBridgeAvailable()) {
            return
        }
        // Commands are dropped silently when no bridge is available.
        bridge!!.execCommand2(command, true, null)
    }

    override fun switchEditor(mode: EditorMode, @NonNull listener: RichTextComposer.EditorSwitchCallback) {
        if (!isWebViewAvailable()) {
            return
        }
        // selectEditor may return a mode other than the one requested, so the comparison uses the
        // returned mode.
        val newMode = ceLoader.selectEditor(mode)
        if (newMode != editorType) {
            this.editorType = newMode
            eventHandler.getEditorState().editorMode = editorType
            if (AccountUtils.features().isDebugEnabled()) {
                ceLoader.setupDebugEditor(editorType, webView)
            }

            val wv = webView
            if (wv != null) {
                // The callback is kept so onPageFinished can complete the switch later; the
                // no-change paths below complete it at once. If the web view is unavailable, the
                // method returns without ever calling it.
                editorSwitchListener = listener
                // The old "noteEditor" interface is removed and the bridge reloaded before
                // loadUrl, because a WebView exposes injected objects to JavaScript only after the
                // next page load.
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
        // App data is served only while editing is disabled; otherwise this always returns null.
        if (!isEditingDisabled()) {
            return null
        }
        try {
            // Only a non-null result is cached, so a null or failed load is retried on the next
            // call.
            if (cyrilinData != null) {
                return cyrilinData
            }
            // The shared path is taken only for a super-note fragment with unsaved content.
            val sharedNote = if (isPelteLio()) (fragment as PelteLioFragment).hasUnsavedContent() else false

            val appdataJson =
                if (sharedNote) {
                    fetchSharedMarkerAppData()
                } else {
                    CyriLinRepository.getNoteAppDataJson(fragment.account, getNoteGuid(), fragment.isEditable)
                }
            val appdata = CyriLinRepository.parseAppData(appdataJson)
            appdata?.run {
                setInRecycleBin(fragment.isRedoButtonEnabled)
                setShareNote(sharedNote)
                setShorthand(isSscMarker())
            }

            if (appdata == null) {
                com.google.firebase.d_2.b("getCyriLinAppData is null")
            } else {
                com.google.firebase.d_2.d("getCyriLinAppData=" + appdata)
            }

            cyrilinData = appdata
            return cyrilinData

        } catch (e: Exception) {
            com.google.firebase.d_2.c("getCyriLinAppData error", e)
        }
        return null
    }

    /**
     * webview for editor
     */
    var webView: CeWebView? = null

    /**
     * Removes the ink view and its fragment.
     */
    protected fun removeInk() {
        try {
            // The pending flag is cleared first, so it is reset even if a later step throws.
            inkPending = false
            if (containerView != null) {
                containerView!!.removeView(inkView)
            }
            val manager = activity.supportFragmentManager
            val transaction = manager.beginTransaction()
            transaction.remove(inkFragment)
            // commitAllowingStateLoss lets the removal go through after the activity's state is
            // saved, at the cost of it not being recorded in that saved state.
            transaction.commitAllowingStateLoss()
            inkController.setInkEnabled(false)
        } catch (e: Exception) {
            logger.error("Removing ink", e)
        }

    }

    open fun formatStats(): String {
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

    open fun requestBlur2() {
        if (!isWebViewAvailable() || !isBridgeAvailable()) {
            return
        }
        logger.debug("requestBlur()", null)
        val command = CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.BLUR)
        bridge!!.execCommand2(command, false, object : Consumer<Int?> {
            override fun accept(integer: Int?) {
                logger.debug("requestBlur(): done!", null)
            }
        })
    }

    open fun getScrollJson(): JsonObject {
        val json = JsonObject()
        val data = JsonObject()
        // AI media notes always report a top of 0 instead of the cursor offset.
        data.addProperty("top", if (isAiMediaNote()) 0f else getCursorOffsetY())
        json.add("note", data)
        return json
    }

    open fun requestEditable2(editable: Boolean) {
        if (!isWebViewAvailable() || !isBridgeAvailable()) {
            return
        }
        logger.debug("requestEditable($editable)", null)
        val command = CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.EDITABLE)
        command.setData(editable)
        bridge!!.execCommand2(command, false, object : Consumer<Int?> {
            override fun accept(integer: Int?) {
                logger.debug("requestEditable($editable): done!", null)
            }
        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode && fragment != null) {
            val v = (fragment as CeNoteFragment).view
            if (v != null) {
                editorContainer = v.findViewById(R.id.note_header_container)
            }
            if (editorContainer != null) {
                editorContainer!!.addOnLayoutChangeListener { v1, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                    val offset = ((bottom - top).toFloat() / (DisplayUtils.getDensity())).toInt()
                    val newIndex = offset + 1
                    if (newIndex != activeIndex) {
                        activeIndex = newIndex
                        refreshLayout()
                    }
                }
            }
            if (v != null) {
                fakeScrollbar = v.findViewById(R.id.fake_scrollbar)
                if (fakeScrollbar != null && isWebViewAvailable()) {
                    webView?.setFakeScrollbar(fakeScrollbar)
                }
            }
        }
        if (webView != null && keyListener != null) {
            webView!!.setOnKeyListener(keyListener)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        logger.debug("****** onConfigurationChanged(): $selection", null)
        // Selection is restored only on tablets that hold a selection, and it is posted 100 ms
        // later rather than run synchronously. configChanged is set on every device.
        if (TabletUtils.isTablet2() && selection != null) {
            val restoreJson = AttributeMap.of("restoreLastSelection", true)
            uiHandler.postDelayed({
                applyScrollStateWithCallback(restoreJson, false, object : Consumer<Int> {
                    override fun accept(integer: Int) {
                        webView!!.requestFocus()
                    }
                })
            }, 100)
        }
        configChanged.set(true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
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

        disposables.d()
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun onFinishInflate() {
        try {
            // This test preference forces the failure path, so the unavailable-web-view dialog can
            // be shown without a broken WebView.
            if (AppPrefs.TestPrefs.mockWebviewUpdate.isEnabled()) {
                throw Exception("Mock Webview Update")
            }

            val webview = (findViewById<ViewStub>(R.id.common_editor)).inflate() as CeWebView

            webView = webview

            webview.setVerticalScrollBarEnabled(false)
            webview.setHorizontalScrollBarEnabled(false)

            // getCurrentWebViewPackage needs API 26, and setRenderPriority shares the same guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val webViewApp = WebView.getCurrentWebViewPackage()
                if (webViewApp != null) {
                    logger.debug("WebView version: " + webViewApp.versionName, null)
                }
                setRenderPriority()
            }

            webview.setBackgroundColor(webView!!.resources.getColor(R.color.ce_background))
            // Pages loaded in this web view can call this object through the "androidUtils" name.
            webview.addJavascriptInterface(object {

                @JavascriptInterface
                fun convertEvernoteLinkToPublicLink(url: String): String? {
                    return EvernoteLinks.convertToPublicUrl(activity.account, url)
                }
            }, "androidUtils")
            webview.setVerticalScrollbarOverlay(true)

            focusChangeListener = ViewTreeObserver.OnGlobalFocusChangeListener { oldFocus, newFocus ->
                logger.debug("onGlobalFocusChanged(): keyboard $oldFocus -> $newFocus", null)
                // Scroll events are suspended and resumed later only when focus moves from the web
                // view to the title, and the selection is cleared.
                if (oldFocus === webView && newFocus != null && newFocus.id == R.id.title) {
                    logger.debug("onGlobalFocusChanged(): temporarily ignoring webview scroll events", null)
                    webView!!.suspendScrollEvents()
                    webView!!.scheduleScrollEventsResume()
                    setSelection(null)
                }
            }
            webview.viewTreeObserver.addOnGlobalFocusChangeListener(focusChangeListener)
            if (!isInEditMode) {

                if (AccountUtils.features().isDebugEnabled()) {
                    WebView.setWebContentsDebuggingEnabled(true)
                }
                val ws = webView!!.settings
                ws.setJavaScriptEnabled(true)
                ws.setBuiltInZoomControls(true)
                ws.setDisplayZoomControls(false)
                ws.setDomStorageEnabled(true)
                ws.setDatabaseEnabled(true)
                // 8 × 1024 × 1024 = 8,388,608 bytes.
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
                    // The switch message is sent 300 ms after page load, and only when a switch is
                    // pending.
                    if (editorSwitchListener != null) {
                        // Completes the pending editor switch after a short delay
                        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_SWITCH_EDITOR), 300)
                    }
                }
            })
            webview.setCopyPasteEventCallback(isPelteLio(), object : CeWebView.CopyPasteCallback {

                override fun onCopyPasteStart() {
                    if (fragment is PelteLioFragment) {
                        (this@RichTextComposerCe.fragment as PelteLioFragment).clearCommandState()
                    }
                }

                override fun onCopyPasteEnd() {
                    if (fragment is PelteLioFragment) {
                        (this@RichTextComposerCe.fragment as PelteLioFragment).resetCommandState()
                    }
                }
            })
            // A ReviewComposer gets no click handler for the edit skittle.
            if (this !is ReviewComposer) {
                webview.setOnClickListener { fragment.updateEditSkittleAppearance2() }
            }
            webview.setOnScrollChangedListener(object : StretchScrollView.OnScrollChangedListener {
                override fun onScrollChanged(l: Int,
                                             t: Int,
                                             oldScrollX: Int,
                                             oldScrollY: Int) {
                    // Scroll changes are ignored until content has loaded, so the header,
                    // scrollbar and fragment are not moved for the empty page.
                    if (!isContentLoaded()) {
                        return
                    }
                    refreshFragmentState()
                    if (editorContainer != null) {
                        // The header is shifted up by the scroll amount so it moves with the
                        // content.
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
            webview.setOnScaleChangedListener { refreshLayout() }
            webview.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                private var pendingLayout: Runnable? = null

                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    if (fakeScrollbar != null) {
                        (fakeScrollbar!!.layoutParams as FrameLayout.LayoutParams).height = bottom - top
                        // One Runnable is created and reused. requestLayout is posted rather than
                        // called inside the layout callback.
                        if (pendingLayout == null) {
                            pendingLayout = Runnable { fakeScrollbar!!.requestLayout() }
                        }
                        uiHandler.post(pendingLayout!!)
                    }
                }
            })

            // A ReviewComposer skips bridge and editor loading here, so setBridge receives
            // whatever bridge is currently held.
            if (this !is ReviewComposer) {
                loadEditorBridge()
            }
            webview.setUndoManager(jsBridgeHelper)
            webview.setBridge(bridge, isUnoNote())
            webview.loadData("", "text/html", null)
            editorController = FileUtils2(webview)
            val callback = editorCallback
            if (callback != null) {
                editorController.setListener(callback)
            }
            logger.debug("loadCe RichTextComposerCe isInEditMode() $isInEditMode", null)
            if (!isInEditMode) {
                logger.debug("loadCe RichTextComposerCe loadEmptyUrl", null)
                if (this !is ReviewComposer) {
                    loadEditor()
                }
            }
            // The superclass is notified only when setup succeeds; on failure the error dialog is
            // shown instead.
            super.onFinishInflate()


        } catch (e: Exception) {
            logger.error("Error initializing web view", e)
            webViewUnavailable = true
            fragment.showErrorDialog(R.string.webview_not_available)
        }

    }

}
