/*
 * Dispatches a view click for a target stored as Any, using the construction-time action code to
 * choose both the cast and the handler. A target of the wrong type for its code throws
 * ClassCastException on click. Most branches hand the clicked view to the target's own handler. A
 * few act inline, such as opening the user's home page with tracking or starting the excerpt
 * editor for a book. Codes 0–12 are explicit, and any other value is treated as the LaTeX dialog
 * apply action.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.view.View
import com.evernote.client.tracker.Tracker
import com.evernote.ui.HomePageActivity
import com.evernote.ui.PopTipDialogActivity
import com.obnevio.ai.chat.PdfAiChatActivity
import com.obnevio.ai.talk.fragment.TalkAiNotePluginFragment
import com.obnevio.discoveryinxiang.EverHubContentFragment
import com.obnevio.everheadset.ui.dialog.SoldeLioConfirmDialog
import com.obnevio.cyrilin.excerpt.activity.EMExcerptEditActivity
import com.obnevio.cyrilin.excerpt.fragment.EMBookSearchFragment
import com.obnevio.cyrilin.excerpt.fragment.EMSimplyNewExcerptFragment
import com.obnevio.cyrilin.excerpt.model.BookItemModel
import com.obnevio.cyrilin.setting.CyriLinDeleteActivity
import com.obnevio.calrazo.ui.CalraZoPlusTranslateFragment
import com.obnevio.note.codeblock.CodeBlockStyleSwitchDialog
import com.obnevio.noteReview.ui.NoteReviewSettingActivity
import com.obnevio.peltelio.views.InsertLatexDialog
import com.obnevio.utils.isRapidClick

/**
 * Shared click listener; [actionId] selects what [target] is and which action runs.
 */
class FragmentRoutingClickListener(val target: Any, val actionId: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when(actionId) {
            0 -> FleBusinessCardFragment.dispatchClick(target as FleBusinessCardFragment, view)
            1 -> (target as PopTipDialogActivity).finish()
            2 -> PdfAiChatActivity.onSaveNoteClicked(target as PdfAiChatActivity, view)
            3 -> (target as TalkAiNotePluginFragment).onToggleExpandClick(view)
            4 -> with(target as EverHubContentFragment) {
                // The same source string goes to the launcher and to the tracked properties, so
                // both literals must change together.
                HomePageActivity.startOwnHomePage(requireContext(), "home_top")
                val properties = HashMap<String, String>()
                properties["source"] = "home_top"
                Tracker.trackEvent("discover", "homepage", "click_homepage", null, properties)
            }

            5 -> (target as SoldeLioConfirmDialog).onPositiveClick(view)
            6 -> with(target as EMBookSearchFragment) {
                // The clicked view's tag carries the chosen book.
                val tag = view.tag
                // The rapid-click check runs first. A tag that is not a BookItemModel, including
                // null, makes the click do nothing.
                if (!isRapidClick() && tag is BookItemModel) {
                    EMExcerptEditActivity.startEditForBook(mActivity, view.tag as BookItemModel, 1)
                }

            }

            7 -> (target as EMSimplyNewExcerptFragment).openAlbum(view)
            8 -> (target as CyriLinDeleteActivity).onDeleteClicked(view)
            9 -> CalraZoPlusTranslateFragment.onDocumentFilingClick(target as CalraZoPlusTranslateFragment, view)
            10 -> with(target as (View) -> Unit) {
                // Only the one-argument function shape is checked at runtime, and the View
                // parameter type is erased. The clicked view is passed as the argument.
                invoke(view)
            }
            11 -> with(target as CodeBlockStyleSwitchDialog) {
                dismiss()
            }
            // Unlike the neighbouring delegating branches, this handler receives no view.
            12 -> (target as NoteReviewSettingActivity).onTagPickClick()
            else -> (target as InsertLatexDialog).onApplyClick(view)
        }

    }
}
