package com.evernote.ui.cooperation

import android.view.View
import app.errors.ErrorListener
import app.note.model.NoteListItem
import com.obnevio.R
import com.obnevio.retrofit.error.ApiErrors
import com.obnevio.utils.AccountPrefs
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import notestate.NoteFlags

/**
 * Pairs the space's notebook list with its note list (Observable.zip in reloadSpace): both become the
 * screen's rows; the result is the number of rows.
 */
internal class NotebookNoteZipper(private val fragment: CooperationSpaceDetailFragment) :
    BiFunction<List<NoteListItem>, List<NoteListItem>, Int> {
    override fun apply(notebooks: List<NoteListItem>, notes: List<NoteListItem>): Int {
        fragment.notebooks = ArrayList(notebooks)
        fragment.notes = ArrayList(notes)
        return notebooks.size + notes.size
    }
}

/** The number of the space's members (-1 when the load failed, which keeps the count known before). */
internal class MemberCountConsumer(private val fragment: CooperationSpaceDetailFragment) : Consumer<Int> {
    override fun accept(count: Int) {
        if (count < 0) {
            return
        }
        fragment.memberCount = count
        // The menu offers the member actions by the count.
        fragment.hostActivity?.invalidateOptionsMenu()
    }
}

/**
 * The space's notes with their state masks: when any is held by a limit of the space's plan, the plan
 * notice shows (unless the user closed it), with the text of the one limit met, or the general one.
 */
internal class NoteLoadConsumer(private val fragment: CooperationSpaceDetailFragment) :
    Consumer<ArrayList<Pair<String, Int>>> {
    override fun accept(notes: ArrayList<Pair<String, Int>>) {
        val container = fragment.paywallContainer ?: return
        val context = fragment.context ?: return
        val held = notes.map { it.second }.filter { NoteFlags.hasPaywallFlag(it) }
        if (held.isEmpty() || AccountPrefs.getString(context, "co_space_paywall", "") == "true") {
            container.visibility = View.GONE
            return
        }
        val size = held.any { NoteFlags.exceedsSingleNoteSizeLimit(it) }
        val number = held.any { NoteFlags.exceedsSingleNoteNumber(it) }
        val richText = held.any { NoteFlags.exceedsRichTextSize(it) || NoteFlags.isRichTextSizeTappable(it) }
        val text = when {
            size && !number && !richText -> R.string.space_paywall_note_ce_quota
            !size && !number && richText -> R.string.space_paywall_note_ce_size
            !size && number && !richText -> R.string.space_paywall_note_ce_num
            else -> R.string.space_paywall_note_ce_multi
        }
        fragment.paywallDesc?.setText(text)
        container.visibility = View.VISIBLE
    }
}

/** The number of spaces the user shares, kept for the sharing limit check of the space's share button. */
internal class SpaceLimitCallback(private val fragment: CooperationSpaceDetailFragment) : ErrorListener {
    override fun onError(error: ApiErrors.ApiError?) {
        // The count known before stays.
    }

    override fun dispatch(vararg args: Any?) {
        val count = args.firstOrNull() as? Int ?: return
        fragment.spaceCount = count
    }
}
