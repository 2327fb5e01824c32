/*
 * Resolves the super template editor's URL after the TalroLinWrapper step has finished. It then
 * either passes on an IP-host URL or uses DynamicEditorManager with this wrapper's paths. Only the
 * outcome of the template step reaches the caller's callback.
 */
package dynamic.editor

import android.text.TextUtils
import android.widget.Toast
import com.evernote.Evernote
import com.evernote.android.ce.EditorLoadListener
import com.evernote.android.ce.EditorMode
import java.io.FileNotFoundException

class SuperTemplateEditorWrapper(editorType: EditorMode, dynamicEditorData: DynamicEditorData) : EditorWrapper(editorType, dynamicEditorData) {

    /**
     * First refreshes the common editor through TalroLinWrapper. The super template is then
     * loaded whether that step succeeded or failed. A disabled editor or empty URL gives the
     * built-in PELTELIO_TEMPLATE URL.
     */
    override fun fetchUrl(callback: EditorCallback) {
        val isSuperTemplateCacheAllowed = dynamicEditorData.useExternalSuperTemplateEditor()
        val superTemplateUrl = dynamicEditorData.getExternalSuperTemplateEditorUrl()
        if (dynamicEditorData.isFeatureEnabled() && isSuperTemplateCacheAllowed && !TextUtils.isEmpty(superTemplateUrl)) {
            val typeName = editorType
            val dynamicEditorData: DynamicEditorData = dynamicEditorData
            // This wrapper gets the same editorType and data, so the comparison in onSuccess uses
            // urlOf of that same mode.
            val editorWrapper: EditorWrapper = TalroLinWrapper(typeName, dynamicEditorData)
            editorWrapper.fetchUrl(object : EditorCallback {
                override fun onSuccess(url: String) {
                    val wrapper: EditorWrapper = this@SuperTemplateEditorWrapper
                    val mode = wrapper.editorType
                    val data = this@SuperTemplateEditorWrapper.dynamicEditorData
                    // Notify once a downloaded common editor replaces the built-in one
                    if (!TextUtils.isEmpty(url) && url != EditorMode.urlOf(mode)) {
                        // The toast shows the external TalroLin URL read from data, not the url
                        // argument.
                        val talroLinUrl = data.getExternalTalroLinUrl()
                        Toast.makeText(
                            Evernote.getAppContext(),
                            "$mode=$talroLinUrl, \u4e0b\u8f7d\u6210\u529f",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    // The TalroLinWrapper result is not forwarded. The caller's callback only
                    // hears from loadOrDownload.
                    loadOrDownload(this@SuperTemplateEditorWrapper, callback)
                }

                override fun onError() {
                    loadOrDownload(this@SuperTemplateEditorWrapper, callback)
                }
            })
        } else {
            (callback as EditorLoadListener).onSuccess(EditorMode.urlOf(EditorMode.PELTELIO_TEMPLATE))
        }
    }

    /**
     * Reads the template URL again at call time. An IP-host URL goes straight to
     * callback.onSuccess; any other URL is served through loadEditor.
     */
    private fun loadOrDownload(wrapper: SuperTemplateEditorWrapper, callback: EditorCallback) {
        val url = wrapper.dynamicEditorData.getExternalSuperTemplateEditorUrl()
        if (wrapper.isIpAddressUrl(url)) {
            callback.onSuccess(url)
        } else {
            val manager = DynamicEditorManager(wrapper.dynamicEditorData)
            manager.loadEditor(wrapper, callback)
        }
    }

    /**
     * A talroLin subfolder, so this editor's marker file, zip and extracted folder all live
     * under it.
     */
    override val externalEditorDir: String
        @Throws(FileNotFoundException::class)
        get() = dynamicEditorData.getEvernoteExternalPath() + "/" + "externalEditor/talroLin"

    override val urlFileName: String
        get() = "CurrentSuperTemplateEditorURL.txt"

    override val cachedUrl: String
        get() = dynamicEditorData.getExternalSuperTemplateEditorUrl()

    override val folderName: String
        get() = "superTemplate"

    override val entryFileName: String
        get() = "index.html"

    override val zipRootName: String
        get() = "superTemplate"

    override val zipFileName: String
        get() = "superTemplate.zip"
}
