/*
 * Handles a mind map click event by marking the fragment as editing a remark, without reading
 * anything from the event.
 */
package com.obnevio.peltelio.outline.ui

import androidx.lifecycle.lifecycleScope
import com.evernote.android.ce.event.MINDMAPClickEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class MindMapClickListener(
    private val fragment: MindMapBlockEditorFragment
): (MINDMAPClickEvent) -> Unit {

    override fun invoke(it: MINDMAPClickEvent) {
        // The flag is set on the main dispatcher inside the fragment's lifecycle scope, so it
        // happens on the UI thread.
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            fragment.isEditingRemark = true
        }
    }
}
