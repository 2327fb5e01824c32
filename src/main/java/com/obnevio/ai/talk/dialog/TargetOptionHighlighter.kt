/*
 * Observer for the target value: 0 borders llNetwork, 1 borders llNotebook, and any other value,
 * null included, leaves both options plain.
 */
package com.obnevio.ai.talk.dialog

import com.obnevio.R

/**
 * 选项高亮
 */
internal class TargetOptionHighlighter(private val bind: TalkAiTargetDialog) : (Int?) -> Unit {
    override fun invoke(it: Int?) {
        bind.binding.llNetwork.setBackgroundResource(
            when (it) {
                0 -> R.drawable.talkai_option_border
                else -> R.drawable.talkai_option_bg
            }
        )
        bind.binding.llNotebook.setBackgroundResource(
            when (it) {
                1 -> R.drawable.talkai_option_border
                else -> R.drawable.talkai_option_bg
            }
        )
    }
}
