package dynamic.editor

import android.text.TextUtils
import com.evernote.android.ce.EditorMode

/**
 * The common (Uno) editor as a download: used when the feature and the external common editor are
 * switched on and its URL is set, else the mode's bundled page ([typeName]).
 */
open class TalroLinWrapper(editorType: EditorMode, dynamicEditorData: DynamicEditorData) :
    EditorWrapper(editorType, dynamicEditorData) {

    /** The bundled page of this editor. */
    open val typeName: String
        get() = EditorMode.urlOf(editorType)

    override fun fetchUrl(callback: EditorCallback) {
        val url = dynamicEditorData.getExternalTalroLinUrl()
        if (dynamicEditorData.isFeatureEnabled() && dynamicEditorData.useExternalTalroLin() && !TextUtils.isEmpty(url)) {
            if (isIpAddressUrl(url)) {
                callback.onSuccess(url)
            } else {
                DynamicEditorManager(dynamicEditorData).loadEditor(this, callback)
            }
        } else {
            callback.onSuccess(typeName)
        }
    }

    override val cachedUrl: String
        get() = dynamicEditorData.getExternalTalroLinUrl()

    override val urlFileName: String
        get() = "CurrentTalroLinURL.txt"

    override val folderName: String
        get() = "talroLin"

    override val entryFileName: String
        get() = "uno-android.html"

    /** Must equal folderName so that loadEditor finds the extracted entry. */
    override val zipRootName: String
        get() = "talroLin"

    override val zipFileName: String
        get() = "talroLin.zip"
}
