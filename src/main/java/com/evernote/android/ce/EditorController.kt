/*
 * Chooses which editor mode is active and loads that editor's page into a WebView. A BehaviorRelay
 * holds the current mode: the constructor seeds it once the enabled flags are set, and
 * selectEditor and chooseDefaultEditor push new values into it. A load builds a per-mode
 * EditorWrapper and calls its fetchUrl with an EditorLoadListener, which passes the resolved URL
 * to EditorUrlCallback, and that loads the URL plus the suffix. The latest wrapper is kept in
 * editorWrapper, so anything reading it through the companion needs at least one load to have run
 * first.
 */
package com.evernote.android.ce

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.webkit.WebView
import android.widget.Toast

import com.evernote.android.ce.webview.WebViewVersionProvider
import com.jakewharton.rxrelay2.BehaviorRelay
import com.obnevio.R
import com.obnevio.everreccard.helper.nextEnumConstant

import dynamiceditor.AiMediaEditorWrapper
import dynamic.editor.TalroLinWrapper
import dynamic.editor.DynamicEditorData
import dynamic.editor.EditorWrapper
import dynamic.editor.GraphEditorWrapper
import dynamic.editor.LatexEditorWrapper
import dynamic.editor.MindMapEditorWrapper
import dynamiceditor.PesoEditorWrapper
import dynamic.editor.SuperTemplateEditorWrapper
import dynamic.editor.UrlResultListener

import logging3.Timber as Logger

import io.reactivex.internal.functions.Functions

import app.build.BuildChannel as ReleaseType

/**
 * The Disposables returned by the subscribe calls in init are not stored, and this annotation
 * suppresses the lint check for ignored results.
 */
@SuppressLint("CheckResult")
class EditorController constructor(
        private val context: Context,
        webViewVersionResolver: WebViewVersionProvider,
        releaseType: ReleaseType,
        val dynamicEditorData: DynamicEditorData
) {

    /**
     * Empty until the first accept; init always accepts one mode, so after construction it holds a
     * value that is replayed to each new subscriber.
     */
    private val editorRelay: BehaviorRelay<EditorMode> = BehaviorRelay.create()
    /**
     * Built from EditorMode.values(), so it starts with one false entry per mode, and isEnabled's
     * non-null assertion relies on every key being present.
     */
    internal val enabledEditors: MutableMap<EditorMode, Boolean> = EditorMode.values().associateWith { false }.toMutableMap()
    /**
     * Set by each loadEditorWithSuffix call that gets past the ready check; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var editorWrapper: EditorWrapper

    /**
     * Whether an editor is enabled.
     */
    @get:JvmName("isModeEnabled")
    private val EditorMode.isEnabled: Boolean
        get() = isEnabled(this)

    /**
     * The default fallback only matters if this is read before init has called selectEditor.
     */
    fun getCurrentEditor(): EditorMode = editorRelay.value ?: EditorMode.defaultEditor

    fun loadEditor(readType: EditorMode, webView: WebView) {
        loadEditorWithSuffix(readType, webView, "")
    }

    /**
     * Runs after the property initializers above it, so enabledEditors already exists; the flags
     * must be set before selectEditor, which reads them. NODE_BIDI and NODE_GRAPH are not switched
     * on here.
     */
    init {
        enabledEditors[EditorMode.CE_UNO] = true
        enabledEditors[EditorMode.CE_PESO] = true
        enabledEditors[EditorMode.AI_MEDIA] = true
        enabledEditors[EditorMode.NATIVE] = true
        enabledEditors[EditorMode.MIND_MAP] = true
        enabledEditors[EditorMode.PELTELIO_TEMPLATE] = true
        enabledEditors[EditorMode.LATEX] = true
        enabledEditors[EditorMode.CE_CLASSIC] = true
        enabledEditors[EditorMode.CE_UNO_DOWNLOAD_LATEST] = true

        // Initialize with the default editor.
        val defaultEditor: EditorMode = when {
            // A true ce_is_rtl resource starts on NATIVE, which is enabled just above.
            context.resources.getBoolean(R.bool.ce_is_rtl) -> EditorMode.NATIVE
            else -> EditorMode.defaultEditor
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "Initial editor is $defaultEditor, RTL ${context.resources.getBoolean(R.bool.ce_is_rtl)}")
        }
        selectEditor(defaultEditor)

        // Subscribe to WebView version changes.
        val webViewVersionEvent = webViewVersionResolver.getVersion()
        // Errors from the version stream go to RxJava's missing-error handler, which reports them
        // through RxJavaPlugins.
        webViewVersionEvent.subscribe(WebViewVersionListener(this),
                Functions.ON_ERROR_MISSING)
        // distinctUntilChanged means accepting the same mode twice is logged once; the relay's
        // replay also logs the default chosen just above.
        editorRelay.distinctUntilChanged().subscribe(EditorChangeLogger,
                Functions.ON_ERROR_MISSING,
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer())
    }

    fun loadEditorWithSuffix(editorMode: EditorMode, webView: WebView, suffix: String) {
        // When the data is not ready, the call returns and nothing is queued or retried, so the
        // caller must load again later.
        if (!dynamicEditorData.isReady) {
            return
        }
        val listener = EditorUrlCallback(editorMode, webView, suffix)
        // Both graph modes share GraphEditorWrapper, with the flag true only for NODE_BIDI. Any
        // unlisted mode gets TalroLinWrapper.
        editorWrapper = when (editorMode) {
            EditorMode.MIND_MAP -> MindMapEditorWrapper(editorMode, dynamicEditorData)
            EditorMode.PELTELIO_TEMPLATE -> SuperTemplateEditorWrapper(editorMode, dynamicEditorData)
            EditorMode.NODE_BIDI -> GraphEditorWrapper(editorMode, dynamicEditorData, true)
            EditorMode.NODE_GRAPH -> GraphEditorWrapper(editorMode, dynamicEditorData, false)
            EditorMode.LATEX -> LatexEditorWrapper(editorMode, dynamicEditorData)
            EditorMode.AI_MEDIA -> AiMediaEditorWrapper(editorMode, dynamicEditorData)
            EditorMode.CE_PESO -> PesoEditorWrapper(editorMode, dynamicEditorData)
            else -> TalroLinWrapper(editorMode, dynamicEditorData)
        }
        // The result comes back asynchronously through EditorLoadListener, which stores the URL on
        // the mode and then calls the EditorUrlCallback built above.
        editorWrapper.fetchUrl(EditorLoadListener(this, editorMode, listener))
    }

    /**
     * Debugging of the editor's page: its web contents become inspectable (chrome://inspect), and
     * the editor it is about to show is logged with its file.
     */
    fun setupDebugEditor(editorMode: EditorMode, webView: WebView?) {
        if (webView == null) {
            return
        }
        // This static switch applies to every WebView in the process, not just the one passed in.
        WebView.setWebContentsDebuggingEnabled(true)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "Debug editor $editorMode at ${editorMode.fileUrl}")
        }
    }

    /**
     * Select a viewer. In case the editor is not enabled, it automatically selects the direct following
     * enabled one.
     *
     * @return The actually selected viewer.
     */
    fun selectEditor(editor: EditorMode): EditorMode {
        var currentEditor = editor
        // Walks forward through the enum's constants until it reaches a mode whose flag is true;
        // if the requested mode is already enabled, it is used as is.
        while (!currentEditor.isEnabled) {
            currentEditor = currentEditor.nextEnumConstant()
        }
        editorRelay.accept(currentEditor)
        return currentEditor
    }

    /**
     * Chooses a default value for the currently selected editor.
     */
    fun chooseDefaultEditor(): EditorMode {
        // From a non-CE mode it prefers CE_UNO, then CE_CLASSIC, then NATIVE; from a CE mode it
        // goes to NATIVE. The result is accepted directly, without the skip loop in selectEditor.
        val newEditor: EditorMode = when {
            !getCurrentEditor().isCe -> EditorMode.CE_UNO
                    .takeIf { it.isEnabled }
                    ?: EditorMode.CE_CLASSIC.takeIf { it.isEnabled }
                    ?: EditorMode.NATIVE
            else -> EditorMode.NATIVE
        }
        editorRelay.accept(newEditor)
        return newEditor
    }

    class EditorUrlCallback(private val editor: EditorMode,
                            private val webView: WebView,
                            private val suffix: String) : UrlResultListener {
        override fun onUrlResolved(fileUrl: String) {
            var newFileUrl = fileUrl
            // TextUtils.isEmpty also covers null. An empty result, as sent by
            // EditorLoadListener.onError, falls back to the mode's stored fileUrl.
            if (TextUtils.isEmpty(newFileUrl)) {
                newFileUrl = editor.fileUrl
            }

            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "loadCe loadDynamicEditor newFileUrl $newFileUrl suffix $suffix")
            }
            // The suffix is appended with no separator, so any query or fragment syntax must
            // already be part of the suffix.
            webView.loadUrl("""$newFileUrl$suffix""")
        }

    }

    companion object {
        @JvmStatic
        fun showDownloadToast(controller: EditorController, editorMode: EditorMode, editorWrapper: EditorWrapper, dynamicEditorData: DynamicEditorData, newFileUrl: String, status: String) {
            // Only a URL that differs from the mode's built-in urlOf value shows a toast; onError
            // passes an empty string, so a failure never shows one.
            if (!TextUtils.isEmpty(newFileUrl) && newFileUrl != EditorMode.urlOf(editorMode)) {
                val dirName: String
                // The two graph modes share the graph editor URL. Every unlisted mode reports
                // the TalroLin URL.
                when (editorMode) {
                    EditorMode.MIND_MAP -> {
                        dirName = dynamicEditorData.getExternalMindmapEditorUrl()
                    }
                    EditorMode.PELTELIO_TEMPLATE -> {
                        dirName = dynamicEditorData.getExternalSuperTemplateEditorUrl()
                    }
                    EditorMode.NODE_BIDI -> {
                        dirName = dynamicEditorData.getExternalGraphEditorUrl()
                    }
                    EditorMode.NODE_GRAPH -> {
                        dirName = dynamicEditorData.getExternalGraphEditorUrl()
                    }
                    else -> {
                        // LATEX, AI_MEDIA and CE_PESO land here even though each has its own
                        // wrapper in loadEditorWithSuffix.
                        dirName = dynamicEditorData.getExternalTalroLinUrl()
                    }
                }
                // The text is the mode name, "=", the chosen URL, then fixed text followed by the
                // caller's status string.
                Toast.makeText(controller.context.applicationContext, editorMode.toString() + "=" + dirName + ", 下载" + status, Toast.LENGTH_SHORT).show()
            }
        }

        @JvmStatic
        fun getEditorWrapper(controller: EditorController): EditorWrapper {
            return controller.editorWrapper
        }

        @JvmStatic
        fun getEnabledEditors(controller: EditorController): Map<EditorMode, Boolean> {
            // This returns the controller's live mutable map, typed as read-only, not a copy.
            return controller.enabledEditors
        }

        @JvmStatic
        fun isEditorEnabled(controller: EditorController, editorMode: EditorMode): Boolean {
            return controller.isEnabled(editorMode)
        }
    }

    /**
     * The non-null assertion throws if a mode's key has been removed from enabledEditors.
     */
    private fun isEnabled(editor: EditorMode): Boolean = enabledEditors[editor]!!

}
