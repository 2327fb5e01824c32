/*
 * Extension functions on TranslateFragment that push a translation result into the fragment's
 * content model and then update its views. updateContent and listenState follow the same path.
 * They post tags and AI content, then refetch the material on the IO dispatcher and store it back
 * in the fragment's material field. Next they call onMaterialLoaded and post the marked content.
 * Last, they either refresh progress in PREVIEW mode or show the save-to-note panel. updateState
 * only logs and hands the state to stateModel.
 */
package com.obnevio.everscan.ui.translate

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.cardview.widget.CardView
import androidx.lifecycle.lifecycleScope
import com.evernote.task.ui.presenter.PresenterSubscriber
import com.obnevio.R
import com.obnevio.everscan.bean.translateComplete
import com.obnevio.library.TranslateManager
import com.obnevio.library.bean.TranslateContent
import com.obnevio.library.bean.contentMark
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as Logger
import views.setVisible

fun TranslateFragment.updateContent(translateContent: TranslateContent) {

    // Null or empty content returns before any view changes, so the action card and progress bar
    // stay as they were.
    if (translateContent.content.isNullOrEmpty()) {
        return
    }
    requireView().findViewById<CardView>(R.id.action_translate).visibility = View.GONE
    requireView().findViewById<ProgressBar>(R.id.pulling_bar).visibility = View.GONE


    // The coroutine is tied to the view lifecycle, so it is cancelled if the fragment's view is
    // destroyed mid-fetch.
    viewLifecycleOwner.lifecycleScope.launch {
        contentModel.tagsLive.postValue(translateContent.tags)
        contentModel.aiContentLive.postValue(translateContent.aiContent)

        contentModel.contentLive.postValue(withContext(Dispatchers.IO) {
            // Reload the material from the database before marking the content
            material = Observable.create(PresenterSubscriber(material.materialId!!, 2))
                .subscribeOn(Schedulers.io())
                .blockingFirst()[0]
            onMaterialLoaded(material)
            // The mark is built from the refetched material's mark, not the one held before the
            // coroutine started.
            val mark = translateContent.content?.let { contentMark(material.mark, it) }
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - " + "translate content size  : ${mark?.size}")
            }
            return@withContext mark
        })

        when {
            type == TranslateFragment.Type2.PREVIEW -> updateProgress()
            // Outside PREVIEW, the panels change only when translateComplete accepts the material
            // and translateState is 2; otherwise the views stay untouched.
            translateComplete(material) && material.translateState == 2 -> {

                requireView().findViewById<LinearLayout>(R.id.state).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.save_to_note).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.ai_document)
                    .setVisible(TranslateManager.isCalraZoPlus(material))
            }
        }
    }
}

/**
 * args travels with the state to stateModel unchanged; the log line is written only when level 3
 * is loggable.
 */
fun TranslateFragment.updateState(state: TranslateState, args: Any? = null) {
    if (Logger.isLoggable(3, null)) {
        Logger.log(3, null, null, "[SCAN_PEN] - " + "translate updateState : ${state.name}")
    }
    stateModel.postState(state, args)
}

internal suspend fun TranslateFragment.listenState(it: Pair<TranslateState, Any?>) {
    // Precondition: the pair's second value must be a TranslateContent, or this cast throws. There
    // is no empty-content check here.
    val data = it.second as TranslateContent

    contentModel.tagsLive.postValue(data.tags)
    contentModel.aiContentLive.postValue(data.aiContent)

    contentModel.contentLive.postValue(withContext(Dispatchers.IO) {

        // Reload the material from the database before marking the content
        material = Observable.create(PresenterSubscriber(material.materialId!!, 2))
            .subscribeOn(Schedulers.io())
            .blockingFirst()[0]

        // Here the mark is computed before onMaterialLoaded, the reverse of the order in
        // updateContent.
        val mark = data.content?.let { contentMark(material.mark, it) }
        onMaterialLoaded(material)
        return@withContext mark
    })

    when  {
        type == TranslateFragment.Type2.PREVIEW -> updateProgress()

        else -> {
            requireView().findViewById<LinearLayout>(R.id.state).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.save_to_note).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.ai_document)
                .setVisible(TranslateManager.isCalraZoPlus(material))

            // Posting to the view's queue rebuilds the options menu only after the visibility
            // changes above have been handled.
            requireView().findViewById<LinearLayout>(R.id.save_to_note).post {
                activity?.invalidateOptionsMenu()
            }
        }
    }
}
