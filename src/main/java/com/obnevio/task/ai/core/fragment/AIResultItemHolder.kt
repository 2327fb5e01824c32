/*
 * Holder for AiParagraphItem rows that passes its onCheck callback to the base.
 */
package com.obnevio.task.ai.core.fragment

import android.view.View

class AIResultItemHolder(
    view: View,
    onCheck: ((AiSelectableItem) -> Unit)?
) : BaseAIResultItemHolder<AiParagraphItem>(view, onCheck) {
    companion object {
        const val ITEM_TYPE = 0
    }
}
