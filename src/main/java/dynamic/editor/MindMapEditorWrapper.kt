/*
 * Resolves the mind map editor's URL. An IP-host URL is passed on directly, and any other enabled
 * URL goes through DynamicEditorManager's cache or download. If the feature or the external mind
 * map editor is off, or the URL is empty, the built-in MIND_MAP URL is used.
 */
package dynamic.editor

import android.text.TextUtils
import com.evernote.android.ce.EditorLoadListener
import com.evernote.android.ce.EditorMode

class MindMapEditorWrapper(editorType: EditorMode, dynamicEditorData: DynamicEditorData) : EditorWrapper(editorType, dynamicEditorData) {

    override val urlFileName: String
        get() = "CurrentMindMapEditorURL.txt"

    override fun fetchUrl(callback: EditorCallback) {
        val isMindMapCacheAllowed = dynamicEditorData.useExternalMindmapEditor()
        val mindMapUrl = dynamicEditorData.getExternalMindmapEditorUrl()
        if (dynamicEditorData.isFeatureEnabled() && isMindMapCacheAllowed && !TextUtils.isEmpty(mindMapUrl)) {
            // IP-host URLs are handed back as is, with no marker file or extraction.
            if (isIpAddressUrl(dynamicEditorData.getExternalMindmapEditorUrl())) {
                (callback as EditorLoadListener).onSuccess(dynamicEditorData.getExternalMindmapEditorUrl())
            } else {
                val editorManager = DynamicEditorManager(dynamicEditorData)
                editorManager.loadEditor(this, callback)
            }
        } else {
            (callback as EditorLoadListener).onSuccess(EditorMode.urlOf(EditorMode.MIND_MAP))
        }
    }

    override val cachedUrl: String
        get() = dynamicEditorData.getExternalMindmapEditorUrl()

    override val folderName: String
        get() = "mindMapEditor"

    override val entryFileName: String
        get() = "index.html"

    /**
     * This matches folderName, so extraction lands in the folder that loadEditor checks for
     * index.html.
     */
    override val zipRootName: String
        get() = "mindMapEditor"

    override val zipFileName: String
        get() = "mindMapEditor.zip"
}
