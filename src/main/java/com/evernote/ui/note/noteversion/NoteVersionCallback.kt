/*
 * Turns the outcome of a note version list request into a HistoryListViewModel.LoadState2 posted
 * to the view model's responseLiveData. Every path first clears isLoading. isSuccess always
 * carries the refresh flag from the constructor rather than whether the call worked. A readable
 * body is parsed with Gson, and each version gets one UserInfo per uid, coloured from the view
 * model's palette. Network failures and exceptions post hasData false, while a null body posts the
 * status check result with no response attached.
 */
package com.evernote.ui.note.noteversion

import com.evernote.android.ce.event.UserInfo
import com.evernote.ui.note.bean.NoteVersionResponse
import com.google.gson.Gson
import logging3.Timber as AppLog
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NoteVersionCallback(
    private val viewModel: HistoryListViewModel,
    private val refresh: Boolean
) : Callback<ResponseBody> {
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        viewModel.isLoading = false
        val loadState2 = HistoryListViewModel.LoadState2()
        loadState2.isSuccess = refresh
        loadState2.hasData = false
        t.message
        viewModel.responseLiveData.postValue(loadState2)
        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, "NoteVersionViewModel onFailure = ${t.message}")
        }
    }

    @Suppress("LocalVariableName")
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (AppLog.isLoggable(3, null)) {
            AppLog.log(3, null, null, "NoteVersionViewModel onResponse")
        }
        try {
            viewModel.isLoading = false
            val loadState2 = HistoryListViewModel.LoadState2()
            loadState2.isSuccess = refresh
            // hasData reflects only the status code, so a 200 whose body then fails to parse still
            // ends in the catch block with hasData false.
            loadState2.hasData = response.code() == 200
            val body = response.body() ?: run {
                viewModel.responseLiveData.postValue(loadState2)
                return
            }
            val string = body.string()
            val mResonse = Gson().fromJson(string, NoteVersionResponse::class.java)

            // Colours cycle by uid index modulo the palette size: with 3 colours, uids 0, 1, 2 and
            // 3 get colours 0, 1, 2 and 0. The name field starts empty.
            mResonse?.data?.let { dataBeanList ->
                dataBeanList.forEach { dataBean ->
                    dataBean.uids.keys.forEachIndexed { index, uid ->
                        dataBean.userInfos.add(
                            UserInfo(
                                uid,
                                "",
                                viewModel.colors[index % viewModel.colors.size],
                                null
                            )
                        )
                    }
                }
            }
            loadState2.response = mResonse
            viewModel.responseLiveData.postValue(loadState2)
        } catch (e: Exception) {
            viewModel.isLoading = false
            val errorState = HistoryListViewModel.LoadState2()
            errorState.isSuccess = refresh
            errorState.hasData = false
            viewModel.responseLiveData.postValue(errorState)
            if (AppLog.isLoggable(6, null)) {
                AppLog.log(6, null, null, "getNoteVersionList e: ${e.message}")
            }
        }
    }
}
