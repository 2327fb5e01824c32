package dynamiceditor

import com.evernote.android.ce.EditorMode
import dynamic.editor.DynamicEditorData
import dynamic.editor.TalroLinWrapper

/**
 * The AI media editor: part of the common editor's download (its dist folder); bundled, it is served over https
 * from the ce/uno assets by CeWebView.
 */
class AiMediaEditorWrapper(editorType: EditorMode, dynamicEditorData: DynamicEditorData)
    : TalroLinWrapper(editorType, dynamicEditorData) {

    override val typeName: String
        get() = EditorMode.urlOf(EditorMode.AI_MEDIA)

    override val entryFileName: String
        get() = "dist/index.html"
}
