/*
 * Base RecyclerView holder exposing its row view as containerView for LayoutContainer lookups,
 * plus an optional selection callback.
 */
package com.obnevio.task.ai.core.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

open class BaseAIResultItemHolder<T : AiTextItem>(
    override val containerView: View,
    val onCheck: ((AiSelectableItem) -> Unit)?
) : RecyclerView.ViewHolder(containerView),
    LayoutContainer
