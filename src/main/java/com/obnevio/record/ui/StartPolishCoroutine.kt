/*
 * Starts the polishing stream for one voice recording of a note. It resets the result to loading
 * and the text to empty, then builds a GET request under the account's service URL with the note,
 * hash and size as query parameters and an auth header. It stores a new task wrapping that request
 * and a PolishSseListener in currentTask and connects it. Any exception during setup is logged and
 * reported as an ErrorState2 that carries the exception's message.
 */
package com.obnevio.record.ui

import com.evernote.android.ce.formdialogrequest.AppInitHelper
import com.evernote.util.AccountUtils
import com.obnevio.ai.talk.service.TalkServiceImpl
import logging3.Timber as Logger
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import task.PolishTask as SseConnection

internal suspend fun PolishViewModel.startPolishStream(
    noteId: String,
    voiceHash: String,
    mediaSize: Long
) {
    try {
        mutableResult.postValue(PolishState.LoadingState("正在润色..."))
        // Clearing the text lets the listener tell the first incoming chunk apart from later ones.
        // Both values are posted, so they apply asynchronously.
        mutableText.postValue("")

        // 构建请求URL
        val baseUrl =
            AccountUtils.accountManager().getAccount().info().serviceUrl() ?: "https://app.notes.example"
        // toHttpUrl throws on a malformed base URL, and the catch below reports that as
        // ErrorState2. The builder encodes each query value.
        val urlBuilder = "$baseUrl/third/ai-resource/voice-note/polish".toHttpUrl().newBuilder()
            .addQueryParameter("noteGuid", noteId)
            .addQueryParameter("voiceHash", voiceHash)
            .addQueryParameter("mediaSize", mediaSize.toString())
        val url = urlBuilder.build()

        // 构建请求
        val request = Request.Builder()
            .url(url)
            .get()
            .addHeader("auth", (AppInitHelper.accountService as TalkServiceImpl).getAuthToken())
            .build()

        // 创建EventSource
        currentTask = SseConnection(request, PolishSseListener(this))
        // The listener gets this view model, so stream events write into the same fields reset
        // above.
        currentTask?.connect(httpClient)

    } catch (e: Exception) {
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, e, "PolishViewModel 开始润色失败")
        }
        mutableResult.postValue(PolishState.ErrorState2("开始润色失败：${e.message}"))
    }
}
