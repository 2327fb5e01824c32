/*
 * Runs an earphone translation for a material and reports each stage to observers through one
 * LiveData of state and value pairs. translate starts the job, and on success observeProgress
 * collects progress values until 100, which calls pullResult. pullResult checks the content stored
 * for the material on the IO dispatcher, then asks TranslateManager for the result at most twice,
 * stores a non-empty result through RalveRixSubscriber and can start a library sync. All work runs
 * in viewModelScope, so it is cancelled when the ViewModel is cleared.
 */
package com.obnevio.everheadset.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.task.ui.presenter.PresenterSubscriber
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.ralverix.RalveRixSubscriber
import com.obnevio.library.TranslateManager
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.TranslateContent
import com.obnevio.library.http.LibrarySyncService
import either.Either
import android.util.Log as ErrorUtils
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as AppLog

class SoldeLioTranslateViewModel : ViewModel() {

    val stateLiveData by lazy { MutableLiveData<Pair<ContentState, Any?>>() }

    /**
     * postValue lets callers post from any thread, but pairs posted before the main thread
     * delivers them can be merged, so observers may see only the latest one.
     */
    fun postState(state_: ContentState, value: Any? = null) {
        stateLiveData.postValue(state_ to value)
    }

    /**
     * An Either.Left holding an IllegalArgumentException also shows its message as a toast. Any
     * other Left only posts TRANSLATE_ERROR.
     */
    fun translate(material: Material, lang: String, speakNumber: Int, translateType: Int?) {
        viewModelScope.launch {
            val result = TranslateManager.earPhoneTranslate(material, lang, speakNumber, translateType)
            if (result is Either.Right) {
                postState(ContentState.TRANSLATING)
                observeProgress(material, lang)
            }
            if (result is Either.Left) {
                val throwable = result.a
                if (throwable is IllegalArgumentException) {
                    ToastUtils.show(throwable.message, 1)
                }
                postState(ContentState.TRANSLATE_ERROR)
            }
        }
    }

    fun observeProgress(material: Material, language: String?) {
        viewModelScope.launch {
            // Each emitted value is posted with PROGRESS_UPDATE. Only a value of exactly 100
            // triggers pullResult, with startSync set to true.
            TranslateManager.translateFlow(material, language).collect {
                postState(ContentState.PROGRESS_UPDATE, it)
                if (AppLog.isLoggable(4, null)) {
                    AppLog.log(4, null, null, "[SCAN_PEN] - update progress = $it")
                }
                if (it == 100) {
                    pullResult(material, language, true)
                }
            }
        }
    }

    fun pullResult(material: Material, language: String?, startSync: Boolean) {
        if (AppLog.isLoggable(4, null)) {
            AppLog.log(4, null, null, "[SCAN_PEN] - translate pullResult ..... lanuage:$language")
        }
        viewModelScope.launch {
            // runCatching turns a null id, an empty list, null content or a failed verifyContent
            // check into a failure. Any failure posts PULLING_CONTENT. The fetch loop below runs
            // in either case.
            val verifyContent = withContext(Dispatchers.IO) {
                runCatching {
                    val materialId = material.materialId!!
                    val materialList = Observable.create(PresenterSubscriber(materialId, 2))
                            .subscribeOn(Schedulers.io())
                            .blockingSingle()
                    val content = (materialList as List<Material>)[0].content!!
                    check(TranslateContent.verifyContent(content))
                }
            }
            if (verifyContent.isFailure) {
                postState(ContentState.PULLING_CONTENT)
            }
            // i counts attempts and time caps them. If both calls fail, the first call sets i to 1
            // after a 500 ms pause and the loop goes on. The second call sets i to 2 after another
            // pause and posts TRANSLATE_ERROR, so failure is reported after about one second.
            var i = 0
            val time = 2
            // Fetch the result, retrying after a short pause until the attempts run out
            while (true) {
                if (AppLog.isLoggable(4, null)) {
                    AppLog.log(4, null, null, "[SCAN_PEN] - translate pullResult ..... $i")
                }
                val translate = TranslateManager.result(material, language)
                when (translate) {
                    is Either.Right -> {
                        val translateContent = translate.b
                        // An empty result posts NOT_TEXT and ends the loop without storing
                        // anything.
                        if (translateContent.content.isNullOrEmpty()) {
                            postState(ContentState.NOT_TEXT)
                        } else {
                            material.content = Gson().toJson(translateContent)
                            material.localExecuteContentUpdateTime = material.updateTime
                            // The blocking call runs on the IO dispatcher, so CONTENT_SUCCESS is
                            // posted only after it returns, and the main thread is not blocked.
                            withContext(Dispatchers.IO) { Observable.create(RalveRixSubscriber(material, 1))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(Schedulers.io())
                                    .blockingSingle() }
                            postState(ContentState.CONTENT_SUCCESS, translateContent)
                            if (startSync) {
                                LibrarySyncService.startSync()
                            }
                        }
                        break
                    }
                    is Either.Left -> {
                        if (AppLog.isLoggable(4, null)) {
                            AppLog.log(4, null, null, "[SCAN_PEN] - translate:" + ErrorUtils.getStackTraceString(translate.a))
                        }
                    }
                }

                delay(500)
                if (++i >= time) {
                    postState(ContentState.TRANSLATE_ERROR)
                    break
                }
            }
        }
    }
}
