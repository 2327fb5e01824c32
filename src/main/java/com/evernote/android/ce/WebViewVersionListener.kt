/*
 * Reacts to a loaded WebView version by setting the same six editor modes to its isSupported
 * value, then moving away from CE_UNO when that mode is disabled and current.
 */
package com.evernote.android.ce

import com.evernote.android.ce.webview.WebViewVersion
import com.obnevio.everreccard.helper.nextEnumConstant
import logging3.Timber as Logger

/**
 * Update enabled editors
 */
internal class WebViewVersionListener(private val editorController: EditorController) : (WebViewVersion) -> Unit {

    override fun invoke(webViewVersion: WebViewVersion) {
        editorController.enabledEditors[EditorMode.CE_UNO] = webViewVersion.isSupported
        editorController.enabledEditors[EditorMode.CE_PESO] = webViewVersion.isSupported
        editorController.enabledEditors[EditorMode.AI_MEDIA] = webViewVersion.isSupported
        editorController.enabledEditors[EditorMode.MIND_MAP] = webViewVersion.isSupported
        editorController.enabledEditors[EditorMode.LATEX] = webViewVersion.isSupported
        editorController.enabledEditors[EditorMode.CE_UNO_DOWNLOAD_LATEST] = webViewVersion.isSupported

        // Only CE_UNO is checked. When it is disabled and current, the controller is asked to
        // select nextEnumConstant() of the current mode; any other disabled mode that is current
        // stays selected.
        if (!EditorController.isEditorEnabled(editorController, EditorMode.CE_UNO) && editorController.getCurrentEditor() == EditorMode.CE_UNO) {
            editorController.selectEditor(editorController.getCurrentEditor().nextEnumConstant())
        }

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "WebView version loaded $webViewVersion")
        }
    }
}
