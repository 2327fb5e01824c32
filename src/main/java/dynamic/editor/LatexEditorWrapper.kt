package dynamic.editor

import com.evernote.android.ce.EditorMode

/**
 * Differs from TalroLinWrapper only in typeName and the entry page opened.
 */
class LatexEditorWrapper(editorType: EditorMode, dynamicEditorData: DynamicEditorData)
    : TalroLinWrapper(editorType, dynamicEditorData) {

    override val typeName: String
        get() = EditorMode.urlOf(EditorMode.LATEX)

    override val entryFileName: String
        get() = "math_mobile_preview.html"
}
