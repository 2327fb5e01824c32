/*
 * Implements DynamicEditorData by delegating to existing sources. The external path comes from the
 * account file utility, the feature flag from the internal-build check, and every editor toggle
 * and URL from a test preference read on each call. Nothing is cached, so a preference change
 * shows up on the next call.
 */
package com.evernote

import com.evernote.util.AccountUtils
import dynamic.editor.DynamicEditorData
import java.io.FileNotFoundException

class ExternalEditorSettings internal constructor() : DynamicEditorData {

    @Throws(FileNotFoundException::class)
    override fun getEvernoteExternalPath(): String {
        return AccountUtils.file().evernoteExternalPath
    }

    /**
     * The whole feature follows isInternalBuild from the features helper.
     */
    override fun isFeatureEnabled(): Boolean {
        return AccountUtils.features().isInternalBuild()
    }

    override fun useExternalGraphEditor(): Boolean {
        return AppPrefs.TestPrefs.useExternalGraphEditor.value
    }

    override fun useExternalMindmapEditor(): Boolean {
        return AppPrefs.TestPrefs.useExternalMindmapEditor.value
    }

    override fun getExternalTalroLinUrl(): String {
        return AppPrefs.TestPrefs.externalTalroLinUrl.value
    }

    override fun useExternalTalroLin(): Boolean {
        return AppPrefs.TestPrefs.useExternalTalroLin.value
    }

    override fun getExternalMindmapEditorUrl(): String {
        return AppPrefs.TestPrefs.externalMindmapEditorUrl.value
    }

    override fun forceReportSpacyClient(): Boolean {
        return AppPrefs.TestPrefs.forceReportSpacyClient.value
    }

    override fun useExternalSuperTemplateEditor(): Boolean {
        return AppPrefs.TestPrefs.useExternalSuperTemplateEditor.value
    }

    override fun getExternalGraphEditorUrl(): String {
        return AppPrefs.TestPrefs.externalGraphEditorUrl.value
    }

    override fun getExternalSuperTemplateEditorUrl(): String {
        return AppPrefs.TestPrefs.externalSuperTemplateEditorUrl.value
    }
}
