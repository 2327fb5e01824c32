/*
 * Receives the result of an EditorWrapper's fetchUrl. On each outcome it shows the controller's
 * download toast, records the URL on the mode's fileUrl, then calls the UrlResultListener that
 * loads the page.
 */
package com.evernote.android.ce

import dynamic.editor.EditorCallback
import dynamic.editor.UrlResultListener

class EditorLoadListener constructor(private val controller: EditorController, private val editor: EditorMode, private val listener: UrlResultListener) : EditorCallback {

    override fun onError() {
        EditorController.showDownloadToast(controller, editor, EditorController.getEditorWrapper(controller), controller.dynamicEditorData, "", "失败")
        // fileUrl lives on the enum constant, so this reset is shared process-wide. The empty
        // string passed next makes EditorUrlCallback fall back to this value.
        editor.fileUrl = EditorMode.urlOf(editor)
        listener.onUrlResolved("")
    }

    override fun onSuccess(fileUrl: String) {
        EditorController.showDownloadToast(controller, editor, EditorController.getEditorWrapper(controller), controller.dynamicEditorData, fileUrl, "成功")
        editor.fileUrl = fileUrl
        listener.onUrlResolved(fileUrl)
    }
}
