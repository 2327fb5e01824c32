/*
 * Publishes translated content to the view model: tags are posted right away, then on IO the
 * material is reloaded and stored on the fragment. Its marks are applied to the content text, and
 * the result is posted; a null text posts null.
 */
package com.obnevio.everscan.ui.translate

import com.evernote.task.ui.presenter.PresenterSubscriber
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.TranslateContent
import com.obnevio.library.bean.contentMark
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging3.Timber as Logger

suspend fun CalraZoProOfflineTranslateFragment.updateContentCoroutine(content: TranslateContent) {
    contentViewModel.stringListLiveData.postValue(content.tags)
    contentViewModel.translateTextsLiveData
        .postValue(
            withContext(Dispatchers.IO) {
                // Reload the material so the marks below are current
                Observable.create(
                    PresenterSubscriber(
                        material.materialId!!,
                        2
                    )
                )
                    .subscribeOn(Schedulers.io()).blockingFirst().let {
                        // Replacing the fragment's material here means the mark used on the next
                        // step comes from the reloaded copy.
                        material = (it as List<Material>)[0]
                    }
                // let yields null when there is no text; apply logs the size and passes the same
                // value through as the result of withContext.
                content.content?.let { contentMark(material.mark, it) }.apply {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "[SCAN_PEN] - translate content size  : ${this?.size}")
                    }
                }
            }
        )
}
