/*
 * Handles a finished content state for the translate fragment. It posts the tags and AI text,
 * reloads the material on the IO dispatcher, and posts the highlight marks computed from that
 * material. It then either refreshes the preview's progress text or shows the completed layout and
 * queues a menu rebuild. The fragment's `material` field and `tidyupViewModel.material` are both
 * replaced with the reloaded copy.
 */
package com.obnevio.everheadset.viewmodel

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.evernote.task.ui.presenter.PresenterSubscriber
import com.obnevio.R
import com.obnevio.everheadset.ui.fragment.SoldeLioTranslateFragment
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.TranslateContent
import com.obnevio.library.bean.TranslateText
import com.obnevio.library.bean.contentMark
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.ai.AiTextHelper

internal suspend fun SoldeLioTranslateFragment.listenStateCoroutine(it: Pair<ContentState, Any>) {
    // Throws ClassCastException unless the pair's second value is a TranslateContent; the first
    // value is never read.
    val content = it.second as TranslateContent
    contentModel.stringListLiveData.postValue(content.tags)
    contentModel.tidyupTextLiveData.postValue(content.aiContent)


    //高亮标签
    val markList: List<TranslateText>? = withContext(
        Dispatchers.IO
    ) {
        // Throws NullPointerException if the current material has no id.
        val materialId = material.materialId!!
        // blockingFirst waits on this IO thread for the first emission; only element 0 of the
        // emitted list is used, so an empty list throws.
        material = Observable.create(PresenterSubscriber(materialId, 2))
            .subscribeOn(Schedulers.io())
            .blockingFirst().let { (it as List<*>)[0] as Material }
        tidyupViewModel.material = material
        // Stays null when the content text is null, so null marks are posted.
        val contentMark = content.content?.let { it1 -> contentMark(material.mark, it1) }
        contentMark
    }
    contentModel.translateTextsLiveData.postValue(markList)

    if (type == SoldeLioTranslateFragment.Type.PREVIEW) {
        updateProgressText()
    } else {
        // 完成状态
        requireView().findViewById<LinearLayout>(R.id.llTranslateProgress).visibility =
            View.GONE
        requireView().findViewById<LinearLayout>(R.id.state).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.save_to_note).visibility = View.VISIBLE
        val aiDocument = requireView().findViewById<FrameLayout>(R.id.ai_document)
        AiTextHelper.updateVisibility(aiDocument, true)
        // Posting to the view runs the task after the current layout pass, once save_to_note is
        // already visible for the rebuilt menu.
        requireView().findViewById<LinearLayout>(R.id.save_to_note).post(SoldeLioMenuRefreshTask(this))
    }
}
