/*
 * Shows the fragment's reportTip only for a non-null AIResult whose blockList has entries; a null
 * result, or a null or empty list, hides it.
 */
package com.obnevio.peltelio.ai

import android.view.View
import com.obnevio.peltelio.ai.data.entity.AIResult

/**
 * 监听AIResult变化
 */
class AIResultObserver(private val fragment: AiAssistantFragment) : (AIResult?) -> Unit {
    override fun invoke(result: AIResult?) {
        result?.run {
            fragment.binding?.reportTip?.visibility = if (blockList.isNullOrEmpty()) View.GONE else {
                //是AI返回，展示举报
                View.VISIBLE
            }
        } ?: kotlin.run {
            fragment.binding?.reportTip?.visibility = View.GONE
        }
    }
}
