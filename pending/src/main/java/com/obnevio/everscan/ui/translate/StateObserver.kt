/*
 * Mirrors each (state, payload) pair from an observed stream onto the translate fragment's views.
 * onChanged first records the state on the fragment, then, per state, toggles the pulling bar, the
 * state panel with its status and progress texts, the translate action card and the save-to-note
 * row. The payload is read only for progress updates, as a percentage, and for content success, as
 * a TranslateContent. Every branch reaches views through requireView, which throws if the fragment
 * has no view, so pairs must arrive only while its view exists.
 */
package com.obnevio.everscan.ui.translate

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.obnevio.R
import either.Either
import com.obnevio.library.TranslateManager
import com.obnevio.library.bean.TranslateContent
import com.obnevio.library.bean.contentMark
import com.obnevio.library.database.MaterialStore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StateObserver(private val fragment: TranslateFragment) : Observer<Pair<TranslateState, Any?>> {
    override fun onChanged(it: Pair<TranslateState, Any?>) {
        // Stored before the switch, so the fragment's own code sees the newest state even for
        // branches that change no views.
        fragment.state = it.first
        when (fragment.state) {
            // No view changes for NULL; whatever the previous state showed stays on screen.
            TranslateState.NULL -> {

            }
            TranslateState.TRANSLATE_ERROR -> {
                // The failure keeps the state panel visible but hides the progress line, so only
                // the failure message shows.
                fragment.requireView().findViewById<ProgressBar>(R.id.pulling_bar).visibility = View.GONE
                fragment.requireView().findViewById<LinearLayout>(R.id.state).visibility = View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.state_progress).visibility = View.GONE
                // The action card comes back only outside preview and only when safelyContent,
                // read in TranslateManager's scope, is an Either.Left; otherwise the card keeps
                // its current visibility.
                if (fragment.type != TranslateFragment.Type.PREVIEW && TranslateManager.run { fragment.material.safelyContent } is Either.Left<*>) {
                    fragment.requireView().findViewById<CardView>(R.id.action_translate).visibility = View.VISIBLE
                }
                fragment.requireView().findViewById<TextView>(R.id.state_text).text = fragment.getString(R.string.everscan_audio_translate_failed)
            }
            TranslateState.TRANSLATING -> {
                fragment.requireView().findViewById<ProgressBar>(R.id.pulling_bar).visibility = View.GONE
                fragment.requireView().findViewById<CardView>(R.id.action_translate).visibility = View.GONE
                fragment.requireView().findViewById<LinearLayout>(R.id.state).visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.state_text).text =
                    fragment.getString(R.string.everscan_audio_translating)
                // The save-to-note row stays hidden from here until CONTENT_SUCCESS shows it again
                // outside preview.
                fragment.requireView().findViewById<LinearLayout>(R.id.save_to_note).visibility = View.GONE
            }
            // The pulling bar is not touched here, so it keeps whatever visibility the previous
            // state gave it.
            TranslateState.PROGRESS_UPDATE -> {
                fragment.requireView().findViewById<LinearLayout>(R.id.state).visibility = View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.state_progress).visibility = View.VISIBLE
                fragment.requireView().findViewById<LinearLayout>(R.id.save_to_note).visibility = View.GONE
                fragment.requireView().findViewById<CardView>(R.id.action_translate).visibility = View.GONE
                fragment.requireView().findViewById<TextView>(R.id.state_text).text =
                    fragment.getString(R.string.everscan_audio_translating)
                // The second element goes into the template with a percent sign appended, so a
                // payload of 42 displays as "42%".
                fragment.requireView().findViewById<TextView>(R.id.state_progress).text =
                    fragment.getString(R.string.everscan_audio_to_text_progress, "${it.second}%")

            }
            TranslateState.CONTENT_SUCCESS -> {
                fragment.requireView().findViewById<ProgressBar>(R.id.pulling_bar).visibility = View.GONE
                fragment.requireView().findViewById<CardView>(R.id.action_translate).visibility = View.GONE
                // The coroutine is tied to the fragment's view lifecycle, so it is cancelled with the view.
                // Views are touched only after the IO work returns.
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    (it.second as TranslateContent).let {
                        // Tags are posted at once, while the texts are posted only after the IO
                        // block below returns.
                        fragment.contentModel.stringListLiveData.postValue(it.tags)
                        fragment.contentModel.translateTextsLiveData.postValue(withContext(Dispatchers.IO) {
                            // Reloads the stored material by id on the IO dispatcher, blocking on
                            // the first emission and taking its first element; materialId must be
                            // non-null and the result non-empty, or this throws.
                            fragment.material = MaterialStore.loadMaterial(fragment.material.materialId!!).blockingFirst()[0]
                            // The mark comes from the freshly reloaded material; a null content
                            // makes the block yield null, which is then posted as the texts.
                            it.content?.let { content -> contentMark(fragment.material.mark, content) }
                        })
                        // Preview hands the display over to refreshProgress; other types hide the
                        // state panel and offer saving to a note.
                        if (fragment.type == TranslateFragment.Type.PREVIEW) {
                            fragment.refreshProgress()
                        } else {
                            fragment.requireView().findViewById<LinearLayout>(R.id.state).visibility = View.GONE
                            fragment.requireView().findViewById<LinearLayout>(R.id.save_to_note).visibility = View.VISIBLE
                        }
                    }
                }
            }
            // The progress line is not touched here, so it keeps its previous visibility.
            TranslateState.UPLOADING -> {
                fragment.requireView().findViewById<ProgressBar>(R.id.pulling_bar).visibility = View.GONE
                fragment.requireView().findViewById<LinearLayout>(R.id.state).visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<CardView>(R.id.action_translate).visibility = View.GONE
                fragment.requireView().findViewById<TextView>(R.id.state_text).text =
                    fragment.getString(R.string.everscan_audio_state_uploading)
            }
            // Unlike a translate failure, the action card is always hidden after an upload
            // failure.
            TranslateState.UPLOAD_ERROR -> {
                fragment.requireView().findViewById<ProgressBar>(R.id.pulling_bar).visibility = View.GONE
                fragment.requireView().findViewById<LinearLayout>(R.id.state).visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.state_progress).visibility = View.GONE
                fragment.requireView().findViewById<CardView>(R.id.action_translate).visibility = View.GONE
                fragment.requireView().findViewById<TextView>(R.id.state_text).text =
                    fragment.getString(R.string.everscan_audio_state_upload_failed)
            }
            TranslateState.NOT_TEXT -> {
                fragment.requireView().findViewById<ProgressBar>(R.id.pulling_bar).visibility = View.GONE
                fragment.requireView().findViewById<CardView>(R.id.action_translate).visibility = View.GONE
                fragment.requireView().findViewById<LinearLayout>(R.id.state).visibility = View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.state_progress).visibility =
                    View.GONE
                // getText rather than getString, so any styling in the string resource is kept.
                fragment.requireView().findViewById<TextView>(R.id.state_text).text =
                    fragment.getText(R.string.everscan_audio_no_text)
                fragment.requireView().findViewById<ProgressBar>(R.id.pulling_bar).visibility = View.GONE
            }
            // The state panel is hidden and only the action card is shown, leaving translation to
            // be started from it.
            TranslateState.READY_TO_TRANSLATE -> {
                fragment.requireView().findViewById<ProgressBar>(R.id.pulling_bar).visibility = View.GONE
                fragment.requireView().findViewById<LinearLayout>(R.id.state).visibility = View.GONE
                fragment.requireView().findViewById<CardView>(R.id.action_translate).visibility = View.VISIBLE
            }
            // TRANSLATE_SUCCESS changes no views; the display changes again only on a later state
            // such as CONTENT_SUCCESS.
            TranslateState.TRANSLATE_SUCCESS -> {

            }
            TranslateState.PULLING_CONTENT -> {
                // Only this branch makes the pulling bar visible; the state panel is left as it
                // was.
                fragment.requireView().findViewById<ProgressBar>(R.id.pulling_bar).visibility = View.VISIBLE
                fragment.requireView().findViewById<CardView>(R.id.action_translate).visibility = View.GONE
            }
            // Music recordings are not handled by this screen's states; the views stay as they were.
            else -> Unit
        }
    }

}
