/*
 * Applies a mode change event to the fragment on the main thread. It updates the view model's
 * mode, saves the matching view type for this note and account, then refreshes toolbar visibility.
 */
package com.obnevio.peltelio.outline.ui

import androidx.lifecycle.lifecycleScope
import com.evernote.android.ce.event.MindMapModeChangedEvent
import com.obnevio.mindmap.MindMapMode
import com.obnevio.mindmap.MindMapMode2 as MindMapViewType
import com.obnevio.mindmap.saveMode
import com.obnevio.utils.DarkModeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ModeChangedListener(
    private val fragment: MindMapBlockEditorFragment
) : (MindMapModeChangedEvent) -> Unit {

    override fun invoke(it: MindMapModeChangedEvent) {
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            fragment.viewModel.setMode(it.mode)
            // The match ignores case: a mode equal to MindMapMode.MINDMAP's value maps to MIND,
            // and any other string maps to OUTLINE.
            val mindMapMode = if (MindMapMode.MINDMAP.value.equals(it.mode, true)) MindMapViewType.MIND else MindMapViewType.OUTLINE
            saveMode(fragment.requireContext(), fragment.account, fragment.getNoteGuid(), mindMapMode)
            // Visibility is driven by the current dark mode state, not by the new mode.
            fragment.setToolbarVisible(DarkModeUtils.isDarkMode())
        }
    }
}
