/*
 * Suspending entry that hands the activity's grant view model to
 * TalkAiGrantViewModel.tryOpenGrant.
 */
package com.obnevio.ai.talk

import com.obnevio.ai.talk.vm.TalkAiGrantViewModel

/**
 * 协程：刷新授权笔记本列表
 */
internal object GrantRefreshCoroutine {
    suspend fun refresh(activity: TalkAIActivity) {
        TalkAiGrantViewModel.tryOpenGrant(activity.getGrantViewModel())
    }
}
