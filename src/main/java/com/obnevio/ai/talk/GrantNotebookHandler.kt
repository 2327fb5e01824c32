/*
 * When a grant is required and the end drawer is closed, copies the notebook view model's
 * notebooks into the grant view model.
 */
package com.obnevio.ai.talk

import com.obnevio.ai.talk.model.TalkAiNotebookInfo

/**
 * 响应授权笔记本刷新后的交互逻辑
 */
internal class GrantNotebookHandler(private val activity: TalkAIActivity) : (List<TalkAiNotebookInfo>?) -> Unit {
    override fun invoke(invoke: List<TalkAiNotebookInfo>?) {
        if (activity.getGrantViewModel().isGrantRequired() && !activity.isEndDrawerOpen()) {
            activity.getGrantViewModel().setNotebooks(activity.getNotebookViewModel().getNotebooks())
        }
    }
}
