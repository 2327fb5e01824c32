/*
 * Sends a meeting-processing request for a recorded note and reports the outcome through the
 * recording view model. The request is built from the arguments and sent with the account
 * service's auth token. Its result passes through the scheduler transformer to the success and
 * error handler objects. Exceptions thrown while setting this up are caught here and produce the
 * same two posts as a failed request: an error segment state and a false create-note result.
 */
package com.obnevio.record.ui

import com.evernote.android.ce.formdialogrequest.AppInitHelper.Companion.accountService
import com.obnevio.ai.talk.service.TalkServiceImpl
import com.obnevio.record.api.SchedulerTransformer
import com.obnevio.record.api.ServiceProvider
import com.obnevio.record.model.MeetingProcessRequest
import com.obnevio.record.model.MeetingProcessResponse
import logging3.Timber as Logger
import io.reactivex.internal.functions.Functions

/**
 *
 * description 处理会议笔记
 */
internal fun processMeetingNote(
    viewModel: RecordingViewModel,
    voiceStartTime: Long,
    noteGuid: String,
    voiceHash: String,
    resourceGuid: String,
    title: String,
    duration: Long,
    size: Int,
    summaryTemplateGuid: String,
    language: String
) {
    try {
        // Arguments are passed by position, so their order must match the request constructor.
        val request = MeetingProcessRequest(
            voiceStartTime,
            noteGuid,
            voiceHash,
            resourceGuid,
            title,
            duration,
            size,
            summaryTemplateGuid,
            language
        )
        // The account service is cast to TalkServiceImpl. Any other implementation throws
        // ClassCastException, which the catch below turns into an error state.
        ServiceProvider.service.meetingProcess((accountService as TalkServiceImpl).getAuthToken(), request)
            .compose(SchedulerTransformer as io.reactivex.ObservableTransformer<MeetingProcessResponse, MeetingProcessResponse>)
            .subscribe(
                ProcessMeetingNoteSuccessHandler(viewModel, noteGuid),
                ProcessMeetingNoteErrorHandler(viewModel),
                Functions.EMPTY_ACTION, Functions.emptyConsumer()
            )
    } catch (e: Exception) {
        // Only exceptions raised while building or subscribing reach this block. Errors emitted by
        // the request itself go to ProcessMeetingNoteErrorHandler.
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, e, "RecordingViewModel 处理会议笔记失败")
        }
        viewModel.mutableSegment.postValue(PolishState.ErrorState2("处理失败：${e.message}"))
        viewModel.mutableCreateNoteResult.postValue(Pair(false, e.message ?: "未知错误"))
    }
}
