package dynamic.editor

import java.io.FileNotFoundException

/**
 * Where the downloadable editors come from and whether they are used: the folder they are unpacked
 * under, the feature switch, and for each external editor its switch and URL.
 */
interface DynamicEditorData {

    /** The folder the external editors are unpacked under. */
    @Throws(FileNotFoundException::class)
    fun getEvernoteExternalPath(): String

    fun isFeatureEnabled(): Boolean

    fun useExternalGraphEditor(): Boolean

    fun useExternalMindmapEditor(): Boolean

    fun getExternalTalroLinUrl(): String

    fun useExternalTalroLin(): Boolean

    fun getExternalMindmapEditorUrl(): String

    fun forceReportSpacyClient(): Boolean

    fun useExternalSuperTemplateEditor(): Boolean

    fun getExternalGraphEditorUrl(): String

    fun getExternalSuperTemplateEditorUrl(): String

    /**
     * Whether an editor can be chosen: the bundled editors need nothing, downloaded ones (feature on) need the
     * folder they are unpacked under.
     */
    val isReady: Boolean
        get() = !isFeatureEnabled() || try {
            getEvernoteExternalPath().isNotEmpty()
        } catch (e: FileNotFoundException) {
            false
        }
}
