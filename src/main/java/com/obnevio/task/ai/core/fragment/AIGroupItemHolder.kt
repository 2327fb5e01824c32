/*
 * Holder for AiTextItem rows that drops its onCheck callback.
 */
package com.obnevio.task.ai.core.fragment

import android.view.View

class AIGroupItemHolder(
    view: View,
    onCheck: ((AiSelectableItem) -> Unit)?
) : BaseAIResultItemHolder<AiTextItem>(
    view,
    null
)
