/*
 * Applies a mode change reported by the editor on the main thread. In read-only mode it only
 * passes the mode string to the fragment. Otherwise it stores the mode in the view model, saves it
 * for this note and account, records a "show" analytics event and reapplies the theme.
 */
package com.obnevio.mindmap

import androidx.lifecycle.lifecycleScope
import com.evernote.android.ce.event.MindMapModeChangedEvent
import com.obnevio.mindmap.analytics.MindMapAnalytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ModeChangedHandler(private val host: MindMapFragment) : (MindMapModeChangedEvent) -> Unit {

    override fun invoke(event: MindMapModeChangedEvent) {
        host.lifecycleScope.launch(Dispatchers.Main) {
            // While locked the mode is only handed to the fragment
            if (host.isReadOnlyMode()) {
                host.onMindMapModeValue(event.mode)
                return@launch
            }

            host.viewModel.setModeFromValue(event.mode)
            // This comparison ignores case, unlike setModeFromValue above, and any other value
            // maps to OUTLINE.
            val mode = if ("mindmap".equals(event.mode, true)) {
                MindMapMode2.MIND
            } else {
                MindMapMode2.OUTLINE
            }

            if (!host.isReadOnlyMode()) {
                saveMode(host.requireContext(), host.account, host.getNoteGuid(), mode)
            }

            MindMapAnalytics.trackEvent(host, "show") {
                it.category = "mindmap"
            }

            host.applyThemeFromSettings()
        }
    }
}
