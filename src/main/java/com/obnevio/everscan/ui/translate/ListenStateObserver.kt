/*
 * Maps each translation state emission to the fragment's views. An emission is a Pair whose first
 * element is the TranslateState, stored on the fragment before the branch runs, and whose second
 * is a payload: the progress number for PROGRESS_UPDATE, while CONTENT_SUCCESS passes the whole
 * pair to ListenStateCoroutine. Each branch sets only the views it names among pulling_bar,
 * action_translate, the state panel, state_progress, save_to_note and ai_document. Any view a
 * branch leaves out keeps what an earlier state set, so the visible result depends on the order of
 * states. States without a branch change nothing beyond fragment.state.
 */
package com.obnevio.everscan.ui.translate

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.obnevio.R
import com.obnevio.library.TranslateManager
import either.Either
import kotlinx.coroutines.launch
import views.updateVisibility

/**
 * T is unconstrained, but onChanged casts every value to a Pair with a TranslateState first, so
 * any other emission throws ClassCastException.
 */
class ListenStateObserver<T> (private val fragment: TranslateFragment): Observer<T> {
    override fun onChanged(state: T) {
        val pair = state as Pair<*, *>
        // Assigned before the when, so fragment.state holds the latest state even for states the
        // else branch ignores.
        fragment.state = pair.first as TranslateState
        when (fragment.state) {
            // Music recordings cannot be translated, but saving stays available. ai_document shows
            // only when TranslateManager.isCalraZoPlus(material) is true.
            TranslateState.RECORD_TYPE_MUSIC -> {
                (fragment.findCachedViewById(R.id.pulling_bar) as ProgressBar).isVisible=false
                (fragment.findCachedViewById(R.id.action_translate) as CardView).isVisible=false
                (fragment.findCachedViewById(R.id.save_to_note) as LinearLayout).isVisible = true
                (fragment.findCachedViewById(R.id.ai_document) as FrameLayout).updateVisibility(TranslateManager.isCalraZoPlus(fragment.material))

                (fragment.findCachedViewById(R.id.state) as LinearLayout).isVisible = true
                (fragment.findCachedViewById(R.id.state_progress) as TextView).isVisible = false
                (fragment.findCachedViewById(R.id.state_text) as TextView).text =
                    fragment.getText(R.string.everscan_audio_music_not_support_translate)
                (fragment.findCachedViewById(R.id.pulling_bar) as ProgressBar).isVisible = false
            }
            // state_progress is not set here, so it stays visible if a PROGRESS_UPDATE came
            // before.
            TranslateState.TRANSLATING -> {
                (fragment.findCachedViewById(R.id.pulling_bar) as ProgressBar).isVisible=false
                (fragment.findCachedViewById(R.id.action_translate) as CardView).isVisible=false

                (fragment.findCachedViewById(R.id.state) as LinearLayout).isVisible = true
                (fragment.findCachedViewById(R.id.state_text) as TextView).text =
                    fragment.getString(R.string.everscan_audio_translating)

                (fragment.findCachedViewById(R.id.save_to_note) as LinearLayout).isVisible = false
                (fragment.findCachedViewById(R.id.ai_document) as FrameLayout).updateVisibility(false)
            }
            // pair.second is formatted with a trailing percent sign, so a payload of 42 fills the
            // progress string with "42%"; pulling_bar is not changed in this branch.
            TranslateState.PROGRESS_UPDATE -> {
                (fragment.findCachedViewById(R.id.state) as LinearLayout).isVisible = true
                (fragment.findCachedViewById(R.id.state_progress) as TextView).isVisible = true

                (fragment.findCachedViewById(R.id.save_to_note) as LinearLayout).isVisible = false
                (fragment.findCachedViewById(R.id.ai_document) as FrameLayout).updateVisibility(false)
                (fragment.findCachedViewById(R.id.action_translate) as CardView).isVisible = false

                (fragment.findCachedViewById(R.id.state_text) as TextView).text =
                    fragment.getString(R.string.everscan_audio_translating)

                (fragment.findCachedViewById(R.id.state_progress) as TextView).text =
                    fragment.getString(R.string.everscan_audio_to_text_progress, "${pair.second}%")
            }
            // save_to_note and ai_document keep their previous visibility in this state.
            TranslateState.NOT_TEXT -> {
                (fragment.findCachedViewById(R.id.pulling_bar) as ProgressBar).isVisible=false
                (fragment.findCachedViewById(R.id.action_translate) as CardView).isVisible=false

                (fragment.findCachedViewById(R.id.state) as LinearLayout).isVisible = true
                (fragment.findCachedViewById(R.id.state_progress) as TextView).isVisible = false
                (fragment.findCachedViewById(R.id.state_text) as TextView).text = fragment.getText(R.string.everscan_audio_no_text)
                (fragment.findCachedViewById(R.id.pulling_bar) as ProgressBar).isVisible=false
            }
            // Only the loading bar and the action card change; the state panel keeps its prior
            // text and visibility.
            TranslateState.PULLING_CONTENT -> {
                (fragment.findCachedViewById(R.id.pulling_bar) as ProgressBar).isVisible=true
                (fragment.findCachedViewById(R.id.action_translate) as CardView).isVisible=false
            }
            // state_progress is left as is, so a progress text shown earlier remains visible.
            TranslateState.UPLOADING -> {
                (fragment.findCachedViewById(R.id.pulling_bar) as ProgressBar).isVisible=false
                (fragment.findCachedViewById(R.id.state) as LinearLayout).isVisible=true
                (fragment.findCachedViewById(R.id.action_translate) as CardView).isVisible=false
                (fragment.findCachedViewById(R.id.state_text) as TextView).text = fragment.getString(R.string.everscan_audio_state_uploading)
            }
            // The action card stays hidden, so an upload failure offers no retry from this view.
            TranslateState.UPLOAD_ERROR -> {
                (fragment.findCachedViewById(R.id.pulling_bar) as ProgressBar).isVisible=false
                (fragment.findCachedViewById(R.id.state) as LinearLayout).isVisible=true
                (fragment.findCachedViewById(R.id.state_progress) as TextView).isVisible=false
                (fragment.findCachedViewById(R.id.action_translate) as CardView).isVisible=false
                (fragment.findCachedViewById(R.id.state_text) as TextView).text = fragment.getString(R.string.everscan_audio_state_upload_failed)
            }
            // When the retry condition fails, action_translate is not hidden and keeps its earlier
            // visibility.
            TranslateState.TRANSLATE_ERROR -> {
                (fragment.findCachedViewById(R.id.pulling_bar) as ProgressBar).isVisible=false
                (fragment.findCachedViewById(R.id.state) as LinearLayout).isVisible=true
                (fragment.findCachedViewById(R.id.state_progress) as TextView).isVisible=false
                // Offer a retry only outside preview and when the material has no parsable content
                if (fragment.type != TranslateFragment.Type.PREVIEW && (TranslateManager.run { fragment.material.safelyContent } is Either.Left<*>)) {
                    (fragment.findCachedViewById(R.id.action_translate) as CardView).isVisible=true
                }
                (fragment.findCachedViewById(R.id.state_text) as TextView).text = fragment.getString(R.string.everscan_audio_translate_failed)
            }
            // Hiding the state panel removes any earlier status from view; state_progress,
            // save_to_note and ai_document are not changed.
            TranslateState.READY_TO_TRANSLATE -> {
                (fragment.findCachedViewById(R.id.pulling_bar) as ProgressBar).isVisible=false
                (fragment.findCachedViewById(R.id.state) as LinearLayout).isVisible=false
                (fragment.findCachedViewById(R.id.action_translate) as CardView).isVisible=true
            }
            TranslateState.CONTENT_SUCCESS -> {
                (fragment.findCachedViewById(R.id.pulling_bar) as ProgressBar).isVisible=false
                (fragment.findCachedViewById(R.id.action_translate) as CardView).isVisible=false
                // Rendering the content is tied to the view's lifecycleScope, so it is cancelled once
                // the fragment's view is destroyed. The whole pair is passed on for its payload.
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    ListenStateCoroutine(pair, fragment)
                }
            }
            else -> Unit
        }
    }

}
