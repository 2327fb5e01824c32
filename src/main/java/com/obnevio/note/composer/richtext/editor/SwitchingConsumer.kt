package com.obnevio.note.composer.richtext.editor

import com.obnevio.peltelio.outline.ui.MindMapBlockEditorFragment

class SwitchingConsumer(
    val target: Any?,
    val kind: Int
) : androidx.core.util.Consumer<String?> {
    /**
     * Kind 0 needs a (String) -> Unit target; a null result is ignored. Any other kind needs a
     * MindMapBlockEditorFragment and an Int?. A mismatch throws at the cast.
     */
    override fun accept(res: String?) {
        when (this.kind) {
            0 -> {
                val func = target as (String) -> Unit
                val t = res ?: return
                func.invoke(t)
                return
            }
            else -> {
                MindMapBlockEditorFragment.onRefreshRequested(target as MindMapBlockEditorFragment, res as Int?)
                return
            }
        }
    }
}
