/*
 * Resolves the node-graph editor's URL in one of three ways. An IP-host URL is passed on as given;
 * another URL goes through DynamicEditorManager's cache or download. If the feature or the
 * external graph editor is off, or its URL is empty, a built-in URL is used. bidi picks both the
 * built-in mode, NODE_BIDI or NODE_GRAPH, and the entry page.
 */
package dynamic.editor

import android.text.TextUtils
import com.evernote.android.ce.EditorLoadListener
import com.evernote.android.ce.EditorMode

class GraphEditorWrapper(editorType: EditorMode, dynamicEditorData: DynamicEditorData,
                         private val bidi: Boolean) :
    EditorWrapper(editorType, dynamicEditorData) {

    override fun fetchUrl(callback: EditorCallback) {
        val isGraphCacheAllowed = dynamicEditorData.useExternalGraphEditor()
        val graphUrl = dynamicEditorData.getExternalGraphEditorUrl()
        if (dynamicEditorData.isFeatureEnabled() && isGraphCacheAllowed && !TextUtils.isEmpty(graphUrl)) {
            // An IP-host URL skips both the download and the marker file. The callback must then
            // be an EditorLoadListener, or the cast fails.
            if (isIpAddressUrl(dynamicEditorData.getExternalGraphEditorUrl())) {
                (callback as EditorLoadListener).onSuccess(dynamicEditorData.getExternalGraphEditorUrl())
            } else {
                val editorManager = DynamicEditorManager(dynamicEditorData)
                editorManager.loadEditor(this, callback)
            }
        } else {
            if (!bidi) {
                (callback as EditorLoadListener).onSuccess(EditorMode.urlOf(EditorMode.NODE_GRAPH))
            } else {
                (callback as EditorLoadListener).onSuccess(EditorMode.urlOf(EditorMode.NODE_BIDI))
            }
        }
    }

    override val cachedUrl: String
        get() = dynamicEditorData.getExternalGraphEditorUrl()

    override val urlFileName: String
        get() = "CurrentGraphEditorURL.txt"

    override val folderName: String
        get() = "graph"

    /**
     * With bidi, loadEditor and extraction look for simple.html in the extracted folder; otherwise
     * they look for index.html.
     */
    override val entryFileName: String
        get() = if (bidi) "simple.html" else "index.html"

    override val zipRootName: String
        get() = "graph"

    override val zipFileName: String
        get() = "graph.zip"
}
