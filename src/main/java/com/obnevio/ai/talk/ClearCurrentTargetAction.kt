/*
 * Hides the target label and sets the target to 0. The session restarts unless the captured
 * previous target was already 0, so a null previous target also restarts it.
 */
package com.obnevio.ai.talk

import android.view.View

/**
 * 清理当前目标：隐藏目标提示并将目标重置为 0，原目标不为 0 时重置会话
 */
internal class ClearCurrentTargetAction(
    private val activity: TalkAIActivity,
    private val currentTarget: Int?
) : () -> Unit {
    override fun invoke() {
        activity.getBinding()?.currentTargetText?.visibility = View.GONE
        activity.getViewModel().updateTarget(0)
        if (currentTarget != 0) {
            activity.getViewModel().restartSession()
        }
    }
}
