/*
 * Extension functions on the translate fragment that feed it new data. updateContent pushes tags,
 * AI text and marked translation texts into the fragment's content model and tidies the views.
 * updateState logs a state and forwards it, with its payload, to the state model.
 */
package com.obnevio.everheadset.viewmodel

import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope

import com.evernote.task.ui.presenter.PresenterSubscriber
import com.obnevio.R
import com.obnevio.everheadset.ui.fragment.SoldeLioTranslateFragment
import com.obnevio.everscan.bean.translateComplete
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.TranslateContent
import com.obnevio.library.bean.contentMark

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import logging3.Timber as Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.ai.AiTextHelper.updateVisibility

fun SoldeLioTranslateFragment.updateContent(translateContent: TranslateContent) {
    // Null or empty content changes nothing, not even the retry card or the spinner.
    if (translateContent.content.isNullOrEmpty()) {
        return
    }
    requireView().findViewById<CardView>(R.id.action_translate).isVisible = false
    requireView().findViewById<ProgressBar>(R.id.pulling_bar).isVisible = false
    // Tags and AI text are posted first, so they can show before the material refresh on the IO
    // dispatcher finishes.
    viewLifecycleOwner.lifecycleScope.launch {
        contentModel.stringListLiveData.postValue(translateContent.tags)
        contentModel.tidyupTextLiveData.postValue(translateContent.aiContent)
        contentModel.translateTextsLiveData.postValue(withContext(Dispatchers.IO) {
            // Refresh the material from the server, falling back to the current one on failure
            runCatching {
                // A missing id throws here, as does an empty result or a wrong element type below;
                // runCatching turns each of these into the fallback.
                val materialId = material.materialId!!
                val presenterSubscription =
                    Observable.create(PresenterSubscriber(materialId,
                        2)).subscribeOn(Schedulers.io()).blockingFirst()
                (presenterSubscription as List<*>)[0] as Material
            }.getOrDefault(material).apply {
                // The refreshed or fallback material replaces the fragment's field, so contentMark
                // and the checks after withContext use it.
                material = this
            }
            translateContent.content?.let { contentMark(material.mark, it) }.also {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "[SCAN_PEN] - " + "translate content size  : ${it?.size}")
                }
            }
        })
        // Runs back on the main thread once the refresh returns; outside preview, the finished
        // layout is shown only when translateComplete is true and translateState equals 2, and
        // otherwise the views are left as they are.
        if (type == SoldeLioTranslateFragment.Type.PREVIEW) {
            updateProgressText()
        } else if (material.translateComplete() && material.translateState == 2) {
            requireView().findViewById<LinearLayout>(R.id.llTranslateProgress).isVisible = false
            requireView().findViewById<LinearLayout>(R.id.state).isVisible = false
            requireView().findViewById<LinearLayout>(R.id.save_to_note).isVisible = true
            updateVisibility(requireView().findViewById(R.id.ai_document), true)
        }
    }
}

fun SoldeLioTranslateFragment.updateState(state: ContentState, any: Any?) {
    if (Logger.isLoggable(3, null)) {
        Logger.log(3, null, null, "[SCAN_PEN] - " + "translate updateState : ${state.name}")
    }
    // The payload may be null here and is passed on unchanged.
    stateModel.postState(state, any)
}
