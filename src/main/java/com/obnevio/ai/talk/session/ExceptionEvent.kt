/*
 * Session event that carries a failure. Its role defaults to ASSISTANT and its event name to
 * EXCEPTION, and it may hold a status whose code getErrorMsg turns into display text.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class ExceptionEvent(
    override val id: String,
    override var role: String? = "ASSISTANT",
    override var text: String? = null,
    override val event: String = "EXCEPTION",
    val status: Status?,
    override val sessionId: String?
) : Event() {

    /**
     * Code and message as received. Only the code is used for the lookup, and msg is used only for
     * unlisted codes.
     */
    @Keep
    data class Status(
        val code: Int,
        val msg: String
    )

    // Maps the status code to a user-facing message; unknown codes fall back to the server's message.
    fun getErrorMsg(): String {
        /**
         * A null status makes the code null, so the else branch runs. Because msg is also missing
         * in that case, the fixed fallback text is returned.
         */
        return when(status?.code){
            8200 -> "请求处理成功"
            // Some codes share the same text, for example 8500 and 1002.
            8500 -> "服务暂不可用,请稍后重试"
            8400 -> "请求参数错误"
            8403 -> "账号异常，请检查后重试"
            8429 -> "服务繁忙，请稍后重试"
            6403 -> "您的发言可能涉及敏感信息和潜在违规信息，请重新输入问题"
            1002 -> "服务暂不可用,请稍后重试"
            1007 -> "很抱歉，我不理解您想表达的含义。请您提供更多信息，以便我为您提供满意的解答"
            1008 -> "很抱歉，作为一个人工智能语言模型，我暂时无法完成这个操作"
            1009 -> "很抱歉，我没有发现与问题相关的内容"
            1105 -> "本月流量超出限制"
            1106 -> "本月笔记大小超出限制"
            10081 -> "暂不支持访问互联网"
            1004 -> "请求次数超出限制"
            1005 -> "由于多次提交违规内容，AI功能暂被禁用"
            10082 -> "很抱歉，作为一个人工智能语言模型，我暂时无法完成这个操作"
            10083 -> "很抱歉，作为一个人工智能语言模型，我暂时无法完成创建、保存、修改、删除操作"
            10084 -> "很抱歉，作为一个人工智能语言模型，我暂时无法完成统计工作"
            10086 -> "无法检索到当前关键词相关的内容"
            10091 -> "很抱歉，作为一个人工智能语言模型，我暂时不支持返回这个问题的结果"
            10092 -> "很抱歉，此网址暂不支持剪藏操作"
            10093 -> "很抱歉，我没有搜索到相关内容"
            10094 -> "很抱歉，我没有搜索到相关的历史记录"
            else -> status?.msg?:"服务暂不可用，请稍后重试"
        }
    }

}
