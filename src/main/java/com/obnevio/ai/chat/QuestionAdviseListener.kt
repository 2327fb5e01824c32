package com.obnevio.ai.chat

/**
 * 问题建议点击监听器
 *
 * 处理用户点击推荐问题的事件，
 * 记录事件日志并发送推荐问题。
 *
 * @param activity 所属的 PdfAiChatActivity
 */
class QuestionAdviseListener(
    private val activity: PdfAiChatActivity
) : PdfAiChatAdapter.LinkClickListener {
    override fun onLinkClick(question: String) {
        // Order is log the click, send the question, then call
        // onScrollDragStarted.
        activity.logActivityEvent("click_question_advise")
        activity.sendQuestionFromActivity(question)
        activity.onScrollDragStarted()
    }
}
