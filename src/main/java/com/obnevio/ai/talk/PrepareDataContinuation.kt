/*
 * Runs the view model's first load in viewModelScope. It clears the shared chat state when the
 * account setting changed, fetches page 1 of records and records whether any exist. It then
 * creates the novice preset questions and restarts the session if its first event is over an hour
 * old.
 */
package com.obnevio.ai.talk

import com.evernote.android.ce.formdialogrequest.AppInitHelper
import com.obnevio.ai.talk.http.GetRecordsByPageRequest
import com.obnevio.ai.talk.http.GetRecordsByUser
import com.obnevio.ai.talk.repo.TalkAIRecordRepository
import com.obnevio.ai.talk.service.TalkServiceImpl
import com.obnevio.ai.talk.session.Event
import androidx.lifecycle.viewModelScope
import com.obnevio.ai.talk.session.ChatSessionService
import kotlinx.coroutines.launch

/**
 * Loads records, stores whether any came back and creates novice questions, then checks
 * session age.
 */
internal fun TalkAIViewModel.loadInitialData() {
    viewModelScope.launch {
            val currentId = (AppInitHelper.accountService as TalkServiceImpl).getIntSetting()
            val oldId = TalkAIViewModel.getTarget()
            // A null stored target means nothing has loaded yet. In either case the loading state
            // and record list are cleared, so another account's records are not shown, and the
            // current id is then stored.
            if (oldId == null || currentId != oldId) {
                TalkAIViewModel.getSessionLoadingState().value = null
                TalkAIViewModel.getChatRecordsState().value = emptyList()
                TalkAIViewModel.setTarget((AppInitHelper.accountService as TalkServiceImpl).getIntSetting())
            }
            // The flag stays true through the fetch and the age check, and is set false only at
            // the end.
            sessionActiveLiveData.value = true
            val repository = this@loadInitialData.repository
            val userId = (AppInitHelper.accountService as TalkServiceImpl).getIntSetting().toString()
            val startTime = TalkAIViewModel.encodeLastTimestamp(this@loadInitialData, TalkAIRecordRepository.getStartTime().toString())
            val request = GetRecordsByPageRequest(1, startTime)
            val user = GetRecordsByUser(userId, request)
            val response = repository.getApiRecordsWithCache(user)
            // Null when the response is null, true for a non-empty list and false for an empty
            // one.
            val l = (response as List<*>?)?.isNotEmpty()
            TalkAIViewModel.getSessionLoadingState().value = l
            this@loadInitialData.createNovicePresetQuestions()

        // Takes the first event of the first cell list; an empty or null level at any step gives
        // 0, which never restarts.
        val m = ChatSessionService.eventCells.value
            .let { (it as List<*>).firstOrNull() }
            .let { (it as List<*>?)?.firstOrNull() }
            .let { (it as Event?)?.surviveTime() ?: 0L }

        // Reset the session once its first event has lived longer than an hour
        if (ChatSessionService.sessionActive.value && m > 1000 * 60 * 60) {
            // For example, an age of 3,600,001 ms exceeds 1000 * 60 * 60 = 3,600,000 and restarts
            // the session; exactly 3,600,000 does not.
            restartSession()
        }

        sessionActiveLiveData.value = false
    }
}
