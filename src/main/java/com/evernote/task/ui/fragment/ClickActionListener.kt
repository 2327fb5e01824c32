/*
 * Routes a view click to one of several screen handlers, chosen by the integer type given at
 * construction, after casting the stored target to the class that branch expects. Types 0 through
 * 11 each map to one handler, and every other value, negatives included, falls to the
 * TaskSetUpActivity save handler. Each type must be paired with a target of the matching class,
 * because a wrong pairing throws ClassCastException only when the click arrives, not when the
 * listener is built.
 */
package com.evernote.task.ui.fragment

import android.view.View
import com.evernote.ui.GiftRightDialogActivity
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.ui.long_image.LongImagePreviewActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obnevio.ai.preview.fragment.SetOccupationAIPreviewGuideFragment
import com.obnevio.databinding.LayoutFragmentCyrilinExcerptSearchBinding
import com.obnevio.calrazo.ui.CalraZoDetailMenu
import com.obnevio.everreccard.ui.EverRecCardDeviceActivity
import com.obnevio.everreccard.ui.template.EverRecCardAiSummaryTemplateActivity
import com.obnevio.home.view.HomeNoteListSelectMenuView
import com.obnevio.noteReview.ui.NoteReviewActivity
import com.obnevio.privatelock.ui.fragment.PLResetPwdFragment
import com.obnevio.task.task.TaskSetUpActivity

/**
 * The target is typed as Any so that one listener class can serve unrelated screens. The listener
 * keeps a strong reference to it for as long as the listener itself is reachable.
 */
class ClickActionListener(val target: Any, val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Branches either pass the target and the clicked view to a handler or act on the target
        // directly, ignoring the view.
        when (type) {
            0 -> TaskFragment.onReminderClicked(target as TaskFragment, v)
            1 -> (target as NewTierCarouselActivity).also {
                // The carousel activity serves as the Context for building the gift intent and
                // also starts it, requesting the collection gift type.
                it.startActivity(GiftRightDialogActivity.createIntent(it, GiftRightDialogActivity.GiftType.GIFT_TYPE_COLLECTION))
            }
            2 -> LongImagePreviewActivity.onCollapseClick(target as LongImagePreviewActivity, v)
            // Only dismisses the sheet; no other action is taken here.
            3 -> (target as BottomSheetDialog).dismiss()
            4 -> SetOccupationAIPreviewGuideFragment.onOccupationItemClick(target as SetOccupationAIPreviewGuideFragment, v)
            5 -> (target as LayoutFragmentCyrilinExcerptSearchBinding).also {
                // Clearing the input works through the view binding alone, so this branch needs no
                // fragment or activity as its target.
                it.etInputSearch.setText("")
            }
            6 -> (target as CalraZoDetailMenu).also {
                it.dismiss()
            }
            // Unlike most branches, this one calls a member on the activity instead of a helper
            // that takes the target as its first argument.
            7 -> (target as EverRecCardDeviceActivity).onConnectClick(v)
            8 -> EverRecCardAiSummaryTemplateActivity.onGenerateClick(target as EverRecCardAiSummaryTemplateActivity, v)
            9 -> HomeNoteListSelectMenuView.onMoreButtonClick(target as HomeNoteListSelectMenuView, v)
            10 -> NoteReviewActivity.onCatalogClick(target as NoteReviewActivity, v)
            11 -> PLResetPwdFragment.onSubmitPasswordClicked(target as PLResetPwdFragment, v)
            else -> TaskSetUpActivity.onSaveClicked(target as TaskSetUpActivity, v)
        }
    }
}
