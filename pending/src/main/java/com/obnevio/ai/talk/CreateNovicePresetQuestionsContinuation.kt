package com.obnevio.ai.talk

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

private class CreateNovicePresetQuestionsContinuation(
    private val viewModel: TalkAIViewModel,
    completion: Continuation<Any?>
) : ContinuationImpl(completion) {
    private var label = 0
    var result: Any? = null
    var l0: Any? = null
    var l1: Any? = null
    var l2: Any? = null

    /**
     * Stores the resume value in result and re-enters createNovicePresetQuestions with this same
     * object as its continuation.
     */
    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        this.label = this.label or Integer.MIN_VALUE
        return viewModel.createNovicePresetQuestions(this as Continuation<Unit>)
    }
}
