package dynamiceditor

import com.evernote.android.ce.EditorMode
import dynamic.editor.DynamicEditorData
import dynamic.editor.TalroLinWrapper

/**
 * The Peso variant of the common (Uno) editor: the same download as TalroLinWrapper, opening its Peso page.
 */
class PesoEditorWrapper(editorType: EditorMode, dynamicEditorData: DynamicEditorData)
    : TalroLinWrapper(editorType, dynamicEditorData) {

    override val typeName: String
        get() = EditorMode.urlOf(EditorMode.CE_PESO)

    override val entryFileName: String
        get() = "peso-android.html"
}
