/*
 * Fragment extensions that push translation results and states into the fragment's view models and
 * views. updateContent hides the translate action and the progress bar. In the view lifecycle
 * scope it then posts the tags, reloads the material on the IO dispatcher, posts the marked
 * content and adjusts the views. updateState logs the state and forwards it to stateModel, which
 * listenState observes.
 */
package com.obnevio.everscan.ui.translate

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.cardview.widget.CardView
import androidx.lifecycle.lifecycleScope
import com.obnevio.R
import com.obnevio.library.bean.TranslateContent
import com.obnevio.library.bean.contentMark
import com.obnevio.library.database.MaterialStore as LibraryDatabaseHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.Timber as Logger

fun TranslateFragment.updateContent(translateContent: TranslateContent) {
    translateContent.content?.also { origins ->
        if (origins.isEmpty()) return
        view!!.findViewById<CardView>(R.id.action_translate).run {
            visibility = View.GONE
        }
        view!!.findViewById<ProgressBar>(R.id.pulling_bar).run {
            visibility = View.GONE
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Tags are posted at once, before the database reload finishes.
            contentModel.stringListLiveData.postValue(translateContent.tags)
            contentModel.translateTextsLiveData.postValue(
                    withContext(Dispatchers.IO) {
                        // reload the material from the database before marking the content
                        val dbMaterial = LibraryDatabaseHelper.loadMaterial(material.materialId!!).blockingFirst()
                        // Replacing the fragment's material means the mark and the when below use
                        // the database copy.
                        material = dbMaterial[0]
                        // If content has become null, null is posted instead of a list.
                        translateContent.content?.let { contentMark(material.mark, it) }.also { list ->
                            if (Logger.isLoggable(3, null)) {
                                Logger.log(3, null, null, "[SCAN_PEN] - translate content size  : ${list?.size}")
                            }
                        }
                    })
            // Branches are tried in order, so a PREVIEW fragment only refreshes its progress,
            // whatever the material's values are.
            when {
                type == TranslateFragment.Type.PREVIEW -> refreshProgress()
                material.transferType == 1 && material.translateState == 2 -> {
                    view!!.findViewById<LinearLayout>(R.id.state).run { visibility = View.GONE }
                    view!!.findViewById<LinearLayout>(R.id.save_to_note).run { visibility = View.VISIBLE }
                }
            }
        }
    }
}

/**
 * The value travels with the state and defaults to null.
 */
fun TranslateFragment.updateState(state: TranslateState, value: Any? = null) {
    if (Logger.isLoggable(3, null)) {
        Logger.log(3, null, null, "[SCAN_PEN] - translate updateState : ${state.name}")
    }
    stateModel.postState(state, value)
}

/**
 * Applies every state the fragment's stateModel posts to its views through [ListenStateObserver],
 * for as long as the fragment lives. stateModel must be assigned first.
 */
fun TranslateFragment.listenState() {
    stateModel.stateLive.observe(this, ListenStateObserver<Pair<TranslateState, Any?>>(this))
}
