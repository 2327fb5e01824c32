/*
 * Uploads a note, then starts a polish stream, reporting progress and failures to observers
 * through mutableResult as PolishState values. It posts a LoadingState, sets mutableLoading to
 * false and uploads the note through NoteSync. It then launches startPolishStream on the IO
 * dispatcher in viewModelScope.
 */
package com.obnevio.record.ui

import androidx.lifecycle.viewModelScope
import com.evernote.Evernote
import com.evernote.thrift.transport.TTransportException
import com.evernote.util.AccountUtils
import com.obnevio.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging3.Timber as AppLog
import app.sync.NoteSync
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

private suspend fun PolishViewModel.UploadAndPolishAction(
    guid: String,
    voiceHash: String?,
    mediaSize: Long
) {
    try {
        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, "PolishViewModel uploadAndPolish start: guid :$guid")
        }
        mutableResult.postValue(PolishState.LoadingState("正在上传笔记..."))
        mutableLoading.postValue(false)
        val account = AccountUtils.accountManager().account
        // An upload failure is caught here and passed to requestPolish with the sync error text.
        // Execution still continues on to start the stream.
        try {
            val resBundle = NoteSync.getInstance().uploadSingleNote(account, guid, true)
            if (AppLog.isLoggable(3, null)) {
                AppLog.log(3, null, null, "PolishViewModel 笔记上传结果: $resBundle")
            }
        } catch (e: Exception) {
            if (AppLog.isLoggable(6, null)) {
                AppLog.log(6, null, e, "PolishViewModel 同步笔记失败")
            }
            val error = Evernote.getAppContext().getString(R.string.audio_polish_error_sync)
            requestPolish(error)
        }

        // A null voiceHash is sent as an empty string. Errors inside the launched coroutine are
        // not caught by the surrounding try.
        viewModelScope.launch(Dispatchers.IO) { startPolishStream(guid, voiceHash ?: "", mediaSize) }

    } catch (e: Exception) {
        // Timeouts, connection or unknown-host failures and thrift transport errors each get a
        // fixed network message; any other exception shows its own message.
        when (e) {
            is SocketTimeoutException -> {
                mutableResult.postValue(PolishState.ErrorState2("上传超时，请检查网络连接"))
            }
            is ConnectException, is UnknownHostException, is TTransportException -> {
                mutableResult.postValue(PolishState.ErrorState2("网络连接失败，请检查网络连接"))
            }
            else -> {
                mutableResult.postValue(PolishState.ErrorState2("润色失败：${e.message}"))
            }
        }
        if (AppLog.isLoggable(6, null)) {
            AppLog.log(6, null, e, "PolishViewModel uploadAndPolish exception！")
        }
    }
}
