/*
 * Turns each content state posted for the translate fragment into view visibility and text
 * changes. Every pair is first stored on the fragment as its current state and the content list is
 * hidden. One branch then adjusts the pulling bar, retry card, status row, progress text,
 * save-to-note row and AI document view for that state. Only CONTENT_SUCCESS shows the list again
 * and hands the pair to the fragment's listenStateCoroutine, while NULL and TRANSLATE_SUCCESS fall
 * through to an empty branch. Each branch sets only some of the views, so any view it leaves alone
 * keeps whatever the earlier state set. All lookups go through requireView, so the observer must
 * run only while the fragment has a view.
 */
package com.obnevio.everheadset.viewmodel

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.view.isInvisible
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.obnevio.R
import com.obnevio.everheadset.ui.fragment.SoldeLioTranslateFragment
import com.obnevio.library.TranslateManager

import either.Either

import kotlinx.coroutines.launch

import app.ai.AiTextHelper.updateVisibility

/**
 * Holds the fragment it was built for and reads and writes it directly; the payload in the pair's
 * second slot is typed Any, and only PROGRESS_UPDATE and CONTENT_SUCCESS use it.
 */
class ListenStateObserver(private val fragment: SoldeLioTranslateFragment) : Observer<Pair<ContentState, Any>> {

    override fun onChanged(t: Pair<ContentState, Any>) {
        // The state is stored before anything else, so code the fragment runs later, such as the
        // coroutine or the posted tasks, sees the new value; the when below reads it back from
        // this field.
        fragment.translateState = t.first
        val listContent = fragment.requireView().findViewById<FrameLayout>(R.id.list_content)
        // Hidden for every state, including the ones that take the empty else branch, and only the
        // CONTENT_SUCCESS branch makes it visible again.
        listContent.isInvisible = true
        when (fragment.translateState) {

            // While content is being pulled, only the spinner is shown and the retry card is
            // hidden; the status row is not touched.
            ContentState.PULLING_CONTENT -> {
                fragment.requireView().findViewById<ProgressBar>(R.id.pulling_bar).visibility =
                        View.VISIBLE
                fragment.requireView().findViewById<CardView>(R.id.action_translate).visibility =
                        View.GONE
            }

            ContentState.CONTENT_SUCCESS -> {
                fragment.requireView().findViewById<ProgressBar>(R.id.pulling_bar).visibility =
                        View.GONE
                fragment.requireView().findViewById<CardView>(R.id.action_translate).visibility =
                        View.GONE
                // Looks up the same list view again under a shadowing name and undoes the hiding
                // done above.
                val listContent = fragment.requireView().findViewById<FrameLayout>(R.id.list_content)
                listContent.isInvisible = false
                // Runs in the view's lifecycleScope, so it is cancelled with the fragment's view.
                // It receives the whole pair, not just the payload.
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    fragment.listenStateCoroutine(t)
                }
            }

            ContentState.NOT_TEXT -> {
                fragment.requireView().findViewById<ProgressBar>(R.id.pulling_bar).visibility =
                        View.GONE
                fragment.requireView().findViewById<CardView>(R.id.action_translate).visibility =
                        View.GONE
                fragment.requireView().findViewById<LinearLayout>(R.id.state).visibility =
                        View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.state_progress).visibility =
                        View.GONE
                fragment.requireView().findViewById<TextView>(R.id.state_text).text =
                        fragment.getText(R.string.everscan_audio_no_text)
                fragment.requireView().findViewById<ProgressBar>(R.id.pulling_bar).visibility =
                        View.GONE
                fragment.requireView().findViewById<LinearLayout>(R.id.save_to_note).visibility =
                        View.VISIBLE
                updateVisibility(
                    fragment.requireView().findViewById(R.id.ai_document),
                    true
                )
                // The menu refresh is posted to the save-to-note row's queue, so it runs after the
                // visibility changes made here, not inside this callback.
                fragment.requireView().findViewById<LinearLayout>(R.id.save_to_note)
                    .post(SoldeLioMenuRefreshTask(fragment))
            }

            // Leaves the pulling bar as it was, hides save-to-note and the AI document, and fills
            // the progress line.
            ContentState.PROGRESS_UPDATE -> {
                fragment.requireView().findViewById<LinearLayout>(R.id.state).visibility =
                        View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.state_progress).visibility =
                        View.VISIBLE
                fragment.requireView().findViewById<LinearLayout>(R.id.save_to_note).visibility =
                        View.GONE
                updateVisibility(
                    fragment.requireView().findViewById(R.id.ai_document),
                    false
                )
                fragment.requireView().findViewById<CardView>(R.id.action_translate).visibility =
                        View.GONE
                fragment.requireView().findViewById<TextView>(R.id.state_text).text =
                        fragment.getString(R.string.everscan_audio_translating)
                // The payload is turned into text with a percent sign appended and passed as the
                // format argument, so a payload of 42 gives the argument 42%; no range check is
                // made.
                fragment.requireView().findViewById<TextView>(R.id.state_progress).text =
                        fragment.getString(
                            R.string.everscan_audio_to_text_progress,
                            "${t.second}%"
                        )
            }

            // Uses the same status row as PROGRESS_UPDATE but with a different label, and the
            // progress line keeps whatever visibility it had.
            ContentState.TRANSLATING -> {
                fragment.requireView().findViewById<ProgressBar>(R.id.pulling_bar).visibility =
                        View.GONE
                fragment.requireView().findViewById<CardView>(R.id.action_translate).visibility =
                        View.GONE
                fragment.requireView().findViewById<LinearLayout>(R.id.state).visibility =
                        View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.state_text).text =
                        fragment.getString(R.string.translate_page_distinguishing_text)
                fragment.requireView().findViewById<LinearLayout>(R.id.save_to_note).visibility =
                        View.GONE
                updateVisibility(
                    fragment.requireView().findViewById(R.id.ai_document),
                    false
                )
            }

            ContentState.TRANSLATE_ERROR -> {
                fragment.requireView().findViewById<ProgressBar>(R.id.pulling_bar).visibility =
                        View.GONE
                fragment.requireView().findViewById<LinearLayout>(R.id.state).visibility =
                        View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.state_progress).visibility =
                        View.GONE
                // The retry card is shown only outside preview mode and when the material's
                // safelyContent, read inside TranslateManager's scope, is an Either.Left;
                // otherwise the card is not touched and keeps its earlier visibility.
                if (fragment.type != SoldeLioTranslateFragment.Type.PREVIEW && with(TranslateManager) {
                        fragment.material.safelyContent
                    } is Either.Left
                ) {
                    fragment.requireView().findViewById<CardView>(R.id.action_translate).visibility =
                            View.VISIBLE
                }
                fragment.requireView().findViewById<TextView>(R.id.state_text).text =
                        fragment.getString(R.string.everscan_audio_translate_failed)
                fragment.requireView().findViewById<LinearLayout>(R.id.save_to_note).visibility =
                        View.VISIBLE
                updateVisibility(
                    fragment.requireView().findViewById(R.id.ai_document),
                    true
                )
                // As with NOT_TEXT, the menu task is posted so it runs after this layout change,
                // but here it is the invalidate task rather than the refresh task.
                fragment.requireView().findViewById<LinearLayout>(R.id.save_to_note)
                    .post(SoldeLioMenuInvalidateTask(fragment))
            }

            // Shows the uploading label but leaves the progress line, save-to-note row and AI
            // document as the earlier state set them.
            ContentState.UPLOADING -> {
                fragment.requireView().findViewById<ProgressBar>(R.id.pulling_bar).visibility =
                        View.GONE
                fragment.requireView().findViewById<LinearLayout>(R.id.state).visibility =
                        View.VISIBLE
                fragment.requireView().findViewById<CardView>(R.id.action_translate).visibility =
                        View.GONE
                fragment.requireView().findViewById<TextView>(R.id.state_text).text =
                        fragment.getString(R.string.everscan_audio_state_uploading)
            }

            // Same as UPLOADING, except that the progress line is hidden and the label reports the
            // failure.
            ContentState.UPLOAD_ERROR -> {
                fragment.requireView().findViewById<ProgressBar>(R.id.pulling_bar).visibility =
                        View.GONE
                fragment.requireView().findViewById<LinearLayout>(R.id.state).visibility =
                        View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.state_progress).visibility =
                        View.GONE
                fragment.requireView().findViewById<CardView>(R.id.action_translate).visibility =
                        View.GONE
                fragment.requireView().findViewById<TextView>(R.id.state_text).text =
                        fragment.getString(R.string.everscan_audio_state_upload_failed)
            }

            // The only branch that hides the status row; it shows the retry card unconditionally
            // and leaves save-to-note and the AI document untouched.
            ContentState.READY_TO_TRANSLATE -> {
                fragment.requireView().findViewById<ProgressBar>(R.id.pulling_bar).visibility =
                        View.GONE
                fragment.requireView().findViewById<LinearLayout>(R.id.state).visibility =
                        View.GONE
                fragment.requireView().findViewById<CardView>(R.id.action_translate).visibility =
                        View.VISIBLE
            }

            else -> {
            }
        }
    }
}
