/*
 * Runs a translation for a Material and reports each stage to the UI through one LiveData of
 * (state, payload) pairs. A translate call submits the job; on success it posts TRANSLATING and
 * collects the progress flow, where a value of 100 triggers pullResult. pullResult first checks
 * whether the stored material already holds valid content, posting PULLING_CONTENT if not. It then
 * requests the result up to two times, 500 ms apart, and writes a successful result back to the
 * material store. All coroutines run in viewModelScope, so they are cancelled when the ViewModel
 * is cleared.
 */
package com.obnevio.everscan.ui.translate

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.library.TranslateManager
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.TranslateContent
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as Logger
import com.obnevio.library.database.MaterialStore
import either.Either
import util.getStackTraceText

class TranslateViewModel : ViewModel() {

    /**
     * The payload depends on the state: the progress value for PROGRESS_UPDATE, a TranslateContent
     * for CONTENT_SUCCESS, and null for every other state.
     */
    val stateLive by lazy { MutableLiveData<Pair<TranslateState, Any?>>() }

    fun startProgress(material: Material, language: String?) {
        viewModelScope.launch {
            // collect suspends this coroutine while the flow runs. Because pullResult launches its
            // own coroutine, collection continues after a 100, and each emitted 100 starts a
            // separate pull.
            TranslateManager.translateFlow(material, language).collect { progress ->
                postState(TranslateState.PROGRESS_UPDATE, progress)
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - update progress = $progress")
                }
                // 进度条到100时，启动拉取结果
                if (progress == 100) {
                    pullResult(material, language)
                }
            }
        }
    }

    // 拉取结果
    fun pullResult(material: Material, language: String?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - translate pullResult ..... lanuage:$language")
        }
        viewModelScope.launch {
            // 检查是否拉取到正文
            val checkResult = withContext(Dispatchers.IO) {
                // runCatching turns any of these into a failure: a null materialId, an empty list
                // (index 0 throws), null content, or verifyContent returning false. Only success
                // or failure is used.
                runCatching {
                    val materialId = material.materialId!!
                    val source = ObservableOnSubscribe<ArrayList<Material>> { emitter ->
                        emitter.onNext(MaterialStore.loadMaterial(materialId).blockingFirst())
                        emitter.onComplete()
                    }
                    val observable = Observable.create(source).subscribeOn(Schedulers.io())
                    // blockingFirst blocks this IO thread until the store emits its first list.
                    val content = observable.blockingFirst()[0].content!!
                    check(TranslateContent.verifyContent(content))
                }
            }
            // 未拉取到正文，提示页面用户
            checkResult.exceptionOrNull()?.let {
                postState(TranslateState.PULLING_CONTENT)
            }

            // Each pass waits 500 ms after a non-Right result. If both passes fail,
            // TRANSLATE_ERROR is posted about 1000 ms after the first request.
            for (i in 0 until 2) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - translate pullResult ..... $i")
                }
                val result = TranslateManager.result(material, language)
                // Any Right ends the coroutine through return@launch, even when its content is
                // empty. TRANSLATE_ERROR is reached only when no attempt returns Right.
                if (result is Either.Right) {
                    val translateContent = result.b
                    if (translateContent.content.isNullOrEmpty()) {
                        // 识别为空
                        postState(TranslateState.NOT_TEXT, null)
                    } else {
                        // 识别成功
                        postState(TranslateState.CONTENT_SUCCESS, translateContent)
                        // The result is stored as JSON in material.content, and
                        // localExecuteContentUpdateTime is set to updateTime. The store update
                        // then runs in the background, and this coroutine does not wait for it.
                        val content = Gson().toJson(translateContent)
                        material.content = content
                        material.localExecuteContentUpdateTime = material.updateTime
                        val source = ObservableOnSubscribe<Unit> { emitter ->
                            MaterialStore.updateMaterial(material).blockingFirst()
                            emitter.onComplete()
                        }
                        Observable.create(source).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe()
                    }
                    return@launch
                } else if (result is Either.Left) {
                    val e = result.a
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "[SCAN_PEN] - translate:${e.getStackTraceText()}")
                    }
                }
                delay(500L)
            }
            postState(TranslateState.TRANSLATE_ERROR)
        }
    }

    fun translate(material: Material, lang: String, speakNumber: Int, translateType: Int?) {
        viewModelScope.launch {
            // The call suspends until the request is answered. Right means the job was accepted,
            // and progress tracking begins.
            when (val result = TranslateManager.earPhoneTranslate(material, lang, speakNumber, translateType)) {
                is Either.Right -> {
                    postState(TranslateState.TRANSLATING)
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "[SCAN_PEN] - #### translate() lang = $lang")
                    }
                    // startProgress launches its own coroutine, so this one finishes immediately.
                    startProgress(material, lang)
                }

                is Either.Left -> {
                    val e = result.a
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "[SCAN_PEN] - #### translate() error = $e")
                    }
                    // Only an IllegalArgumentException shows its message as a toast. All other
                    // errors just post TRANSLATE_ERROR.
                    if (e is IllegalArgumentException) {
                        ToastUtils.show(e.message, 1)
                    }
                    postState(TranslateState.TRANSLATE_ERROR)
                }
            }
        }
    }

    /**
     * The scan pen's translate, on the simple endpoint that takes no speaker count or translate
     * type; the states posted are those of the earphone translate above.
     */
    fun translate(material: Material, lang: String) {
        viewModelScope.launch {
            // The success path matches the earphone variant except that no log is written.
            when (val result = TranslateManager.translate(material, lang)) {
                is Either.Right -> {
                    postState(TranslateState.TRANSLATING)
                    startProgress(material, lang)
                }

                is Either.Left -> {
                    val e = result.a
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "[SCAN_PEN] - #### translate() error = $e")
                    }
                    if (e is IllegalArgumentException) {
                        ToastUtils.show(e.message, 1)
                    }
                    postState(TranslateState.TRANSLATE_ERROR)
                }
            }
        }
    }

    fun postState(state_: TranslateState, any: Any? = null) {
        // postValue can be called from any thread. Observers may see only the latest of several
        // posts made in quick succession.
        stateLive.postValue(state_ to any)
    }
}
