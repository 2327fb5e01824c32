package com.obnevio.everscan.ui.translate

import android.widget.FrameLayout
import android.widget.LinearLayout
import com.obnevio.R
import com.obnevio.library.TranslateManager
import com.obnevio.library.bean.TranslateContent
import com.obnevio.library.bean.contentMark
import com.obnevio.library.database.MaterialStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import views.updateVisibility

/**
 * The CONTENT_SUCCESS step of [ListenStateObserver]: posts the content's tags, reloads the material
 * on the IO dispatcher so its mark is current, posts the marked lines, then shows the progress
 * (preview) or the save panel. The pair's second value must be a TranslateContent, or the cast
 * throws; a null materialId or an empty reload throws too.
 */
internal suspend fun ListenStateCoroutine(pair: Pair<*, *>, fragment: TranslateFragment) {
    val data = pair.second as TranslateContent
    fragment.contentModel.stringListLiveData.postValue(data.tags)
    fragment.contentModel.translateTextsLiveData.postValue(withContext(Dispatchers.IO) {
        fragment.material = MaterialStore.loadMaterial(fragment.material.materialId!!).blockingFirst()[0]
        data.content?.let { contentMark(fragment.material.mark, it) }
    })
    if (fragment.type == TranslateFragment.Type.PREVIEW) {
        fragment.refreshProgress()
    } else {
        fragment.requireView().findViewById<LinearLayout>(R.id.state).updateVisibility(false)
        val saveToNote = fragment.requireView().findViewById<LinearLayout>(R.id.save_to_note)
        saveToNote.updateVisibility(true)
        fragment.requireView().findViewById<FrameLayout>(R.id.ai_document)
            .updateVisibility(TranslateManager.isCalraZoPlus(fragment.material))
        // Rebuilt after the panels change, on the view's queue; the activity may be gone by then.
        saveToNote.post { fragment.activity?.invalidateOptionsMenu() }
    }
}
