/*
 * Interprets the status of a meeting-processing response. 8200 is success and yields the note
 * guid, while 1004, 1005 and 1108 share one limit-exceeded message. Any other code passes the
 * server's message through.
 */
package com.obnevio.record.ui

import com.obnevio.record.model.MeetingProcessResponse

/**
 *
 * description 处理会议笔记成功回调
 */
class ProcessMeetingNoteSuccessHandler(
    private val viewModel: RecordingViewModel,
    private val noteGuid: String
) : (MeetingProcessResponse) -> Unit {
    override fun invoke(response: MeetingProcessResponse) {
        val status = response.status
        val code = status.code
        val message = status.message
        when (code) {
            8200 -> {
                viewModel.mutableSegment.postValue(PolishState.SuccessState("会议笔记处理成功"))
                // On success the pair's second element is the note guid, but on failure it is a
                // message, so readers must check the boolean first.
                viewModel.mutableCreateNoteResult.postValue(Pair(true, noteGuid))
            }

            1004, 1005, 1108 -> {
                viewModel.mutableSegment.postValue(PolishState.ErrorState2("请求次数超限/高危请求次数超限/语音时长超限"))
                viewModel.mutableCreateNoteResult.postValue(Pair(false, "请求次数超限/高危请求次数超限/语音时长超限"))
            }

            else -> {
                viewModel.mutableSegment.postValue(PolishState.ErrorState2(message))
                viewModel.mutableCreateNoteResult.postValue(Pair(false, message))
            }
        }
    }
}
