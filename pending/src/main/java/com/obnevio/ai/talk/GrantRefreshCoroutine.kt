package com.obnevio.ai.talk

/**
 * 协程：刷新授权笔记本列表
 */
internal object GrantRefreshCoroutine {
    suspend fun refresh(activity: TalkAIActivity) {
        // Delegates to the grant view model inside the caller's coroutine.
        activity.getGrantViewModel().refresh()
    }
}
