/*
 * Uploads a note's recording and then runs a polish task, publishing progress through LiveData
 * that PolishActivity observes. startPolish uploads on the IO dispatcher; success passes the
 * returned s3Key to requestPolish and failure posts the message to error. requestPolish moves to
 * the main dispatcher, cancels any current task and starts a new PolishTask that is given this
 * view model. The mutable fields are internal behind read-only public getters; currentTask holds
 * at most one task, which is cancelled when the view model is cleared.
 */
package com.obnevio.record.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import device.DeviceInfo as RequestInterceptor
import okhttp3.OkHttpClient
import task.PolishTask
import java.util.concurrent.TimeUnit

/**
 * 润音 ViewModel
 */
class PolishViewModel(application: Application) : AndroidViewModel(application) {

    internal val mutableResult = MutableLiveData<PolishState>()
    val result: LiveData<PolishState> get() = mutableResult

    internal val mutableSuccess = MutableLiveData<Boolean>()
    val success: LiveData<Boolean> get() = mutableSuccess

    internal val mutableText = MutableLiveData<String>()
    val text: LiveData<String> get() = mutableText

    internal val mutableLoading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> get() = mutableLoading

    internal val mutableError = MutableLiveData<String>()
    val error: LiveData<String> get() = mutableError
    internal var currentTask: PolishTask? = null

    /**
     * Connect, read and write timeouts are each five minutes, and every request passes through
     * RequestInterceptor.
     */
    internal val httpClient: OkHttpClient = OkHttpClient.Builder().apply {
        connectTimeout(5L, TimeUnit.MINUTES)
        readTimeout(5L, TimeUnit.MINUTES)
        writeTimeout(5L, TimeUnit.MINUTES)
        addInterceptor(RequestInterceptor())
    }.build()

    private val gson = Gson()

    /**
     * 取消当前润音请求
     */
    fun cancelTask() {
        currentTask?.cancel()
    }

    override fun onCleared() {
        super.onCleared()
        cancelTask()
    }

    /**
     * 在 IO 线程上传录音，完成后触发润音流程
     */
    fun startPolish(guid: String, voiceHash: String, mediaSize: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            // Failure uses postValue because this coroutine runs on IO; success continues on the
            // main thread through requestPolish.
            when (val result = AudioBriefManager.upload(guid, voiceHash, mediaSize)) {
                is UploadResult.Success -> requestPolish(result.response.s3Key)
                is UploadResult.Failure -> mutableError.postValue(result.message)
            }
        }
    }

    /**
     * 在主线程创建并启动润音任务
     */
    internal fun requestPolish(s3Key: String) {
        viewModelScope.launch(Dispatchers.Main) {
            // 取消之前的请求
            cancelTask()

            // The previous task was cancelled just above, so currentTask only ever tracks the
            // newest request.
            currentTask = PolishTask(s3Key, this@PolishViewModel)
            currentTask?.start()
        }
    }

}
