/*
 * One click listener that chooses its action by kind. Kind 0 opens the vocabulary flashcard screen
 * for a note fragment's cards. Kind 1 runs an optional callback and then dismisses a dialog held
 * by reference. Any other kind forwards to the MAU banner helper. Because target and payload are
 * untyped, they must match the casts of the chosen kind.
 */
package com.evernote.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import com.evernote.android.ce.event.OpenMauBanner
import com.evernote.client.tracker.Tracker
import com.obnevio.everscan.ui.card.VocabularyCardActivity
import com.obnevio.peltelio.note.MauBannerHelper
import com.obnevio.peltelio.note.PelteLioFragment
import kotlin.jvm.internal.Ref

class ClickHandler(val target: Any?, val payload: Any?, val kind: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val fragment = target as NewNoteFragment<*>
                val cards = payload as List<*>
                Tracker.trackEvent("EverSCAN", "flashcards", "view_flashcard", "notes")
                // Requires the fragment to be attached; the !! throws if its context is null.
                val context: Context = fragment.context!!
                // The cards must be a concrete ArrayList, because that list is passed as the
                // extra.
                val list = cards as ArrayList<*>
                val intent = Intent()
                intent.setClass(context, VocabularyCardActivity::class.java)
                // The IDS ordinal tells the card activity where it was opened from.
                intent.putExtra("flag_from", VocabularyCardActivity.Companion.Source.IDS.ordinal)
                intent.putExtra("info_list", list)
                context.startActivity(intent)
            }
            1 -> {
                // The Ref.ObjectRef lets the dialog be stored after this listener is built, since
                // its element is read only at click time.
                val dialogRef = payload as Ref.ObjectRef<Dialog?>
                (target as (() -> Unit)?)?.invoke()
                // If no dialog has been stored yet, nothing is dismissed, but the callback has
                // still run.
                dialogRef.element?.dismiss()
            }
            else ->
                MauBannerHelper.onMauGuideGoClick(target as PelteLioFragment, payload as OpenMauBanner, v)
        }
    }
}
