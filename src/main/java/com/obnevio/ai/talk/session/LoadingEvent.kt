/*
 * Models an assistant progress event whose buildProgressText turns the optional ProgressMeta stage
 * and step counts into a display label.
 */
package com.obnevio.ai.talk.session

import androidx.annotation.Keep

@Keep
data class LoadingEvent(
        override val id: String,
        override var role: String? = "ASSISTANT",
        override var text: String? = "正在思考中",
        override val event: String = "PROGRESS",
        val meta: ProgressMeta? = null,
        override val sessionId: String?
) : Event() {

    fun buildProgressText(): String {
        var progressText = "正在思考中"
        meta?.let {
            // An unknown currentStage falls back to the same default label as THINKING.
            progressText = when (it.currentStage) {
                "THINKING" -> {
                    "正在思考中"
                }
                "GENERATING" -> {
                    "正在生成中"
                }
                "HANDLING" -> {
                    "正在处理中"
                }
                else -> {
                    "正在思考中"
                }
            }

            // The counter is one-based. With totalSteps 3 and completeSteps 1 the suffix reads
            // (2/3). A single step, or no meta at all, adds no suffix.
            if (it.totalSteps > 1) {
                progressText += "（${it.completeSteps + 1}/${it.totalSteps}）"
            }
        }

        return progressText
    }
}
