package com.obnevio.ai.talk

import com.evernote.android.ce.formdialogrequest.AppInitHelper
import com.obnevio.ai.talk.http.GetRecordsByPageRequest
import com.obnevio.ai.talk.http.GetRecordsByUser
import com.obnevio.ai.talk.repo.TalkAIRecordRepository
import com.obnevio.ai.talk.service.TalkServiceImpl
import com.obnevio.ai.talk.session.Event
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Label 0 loads records, 1 stores whether any came back and creates novice questions, 2 checks
 * session age; each suspending call resumes here with the next label.
 */
private class PrepareDataContinuation(
    private val viewModel: TalkAIViewModel,
    completion: Continuation<Any?>
) : SuspendLambda(2, completion), (CoroutineScope, Continuation<Unit>) -> Any? {
    private var label = 0

    override fun invokeSuspend(p1: Any?): Any? {
        var response = p1
        if (label == 0) {
            val currentId = (AppInitHelper.accountService as TalkServiceImpl).getIntSetting()
            val oldId = TalkAIViewModel.getTarget()
            // With no stored id or a different account, loading state and records are cleared
            // before the new id is stored.
            if (oldId == null || currentId != oldId) {
                TalkAIViewModel.getSessionLoadingState().value = null
                TalkAIViewModel.getChatRecordsState().value = emptyList()
                TalkAIViewModel.setTarget((AppInitHelper.accountService as TalkServiceImpl).getIntSetting())
            }
            TalkAIViewModel.getSessionActiveLiveData(viewModel).value = true
            val repository = TalkAIViewModel.getRecordRepository(viewModel)
            val userId = (AppInitHelper.accountService as TalkServiceImpl).getIntSetting().toString()
            val startTime = viewModel.formatStartTime(TalkAIRecordRepository.getStartTime().toString())
            // Always requests page 1, starting from the repository's start time.
            val request = GetRecordsByPageRequest(1, startTime)
            val user = GetRecordsByUser(userId, request)
            label = 1
            response = repository.getRecords(user, this)
            if (response === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        }
        if (label == 1) {
            // A null response leaves loading state null; an empty list sets false, a non-empty one
            // true.
            val l = (response as List<*>?)?.isNotEmpty()
            TalkAIViewModel.getSessionLoadingState().value = l
            label = 2
            if (viewModel.createNovicePresetQuestions(this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        } else if (label != 2) {
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }

        // The events value must be non-null or the first cast throws; an empty outer or inner list
        // gives 0, which never resets. One hour is 1000 * 60 * 60 = 3,600,000.
        val m = viewModel.getSessionManager().getSessionEvents().value
            .let { (it as List<*>).firstOrNull() }
            .let { (it as List<*>?)?.firstOrNull() }
            .let { (it as Event?)?.surviveTime() ?: 0L }

        // Reset the session once its first event has lived longer than an hour
        if (viewModel.getSessionManager().isSessionActive() && m > 1000 * 60 * 60) {
            viewModel.restartSession()
        }

        TalkAIViewModel.getSessionActiveLiveData(viewModel).value = false
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        PrepareDataContinuation(viewModel, completion as Continuation<Any?>)

    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? =
        (create(scope, completion) as PrepareDataContinuation).invokeSuspend(Unit)
}
