/*
 * Routes clicks from many screens through one listener type: the kind number picks the branch, and
 * the target must be the class that branch casts to, or the click throws ClassCastException. Most
 * branches pass the clicked view to a static handler on the target's class. A few act directly:
 * they hide a guide panel, finish the host activity, dismiss a dialog or go back.
 */
package com.obnevio.clipper

import android.view.View

/**
 * Holds only the target and the kind, and each kind value leads to one branch below.
 */
class ClickDispatcher(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val activity = target as com.obnevio.clipper.ClipperNoteActivity
                // The container is looked up again on each click and set to GONE, so it also stops
                // taking layout space.
                val guideContainer = activity.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(com.obnevio.R.id.guide_container)
                guideContainer.visibility = View.GONE
                return
            }
            1 -> {
                val fragment = target as com.obnevio.everheadphone.ui.fragment.SoldeLioScanFragment
                // Closes the whole activity that hosts the fragment, not only the fragment.
                fragment.requireActivity().finish()
                return
            }
            2 -> {
                val dialog = target as androidx.appcompat.app.AlertDialog
                dialog.dismiss()
                return
            }
            3 -> {
                val fragment = target as com.obnevio.cyrilin.excerpt.fragment.EMExcerptEditFragment
                com.obnevio.cyrilin.excerpt.fragment.EMExcerptEditFragment.openAlbumPicker(fragment, v)
                return
            }
            4 -> {
                val dialog = target as com.obnevio.cyrilin.note.dialog.EditPageDialog
                com.obnevio.cyrilin.note.dialog.EditPageDialog.onConfirmClick(dialog, v)
                return
            }
            5 -> {
                val fragment = target as com.obnevio.calrazo.ui.detail.CalraZoDeviceDetailFragment
                com.obnevio.calrazo.ui.detail.CalraZoDeviceDetailFragment.onBuyConfigClicked(fragment, v)
                return
            }
            6 -> {
                val helper = target as com.obnevio.everreccard.helper.EverRecCardHomeCardHelper
                helper.dismissCard()
                return
            }
            7 -> {
                val sheet = target as com.obnevio.everreccard.ui.dialog.EverRecCardGuideBottomSheet
                com.obnevio.everreccard.ui.dialog.EverRecCardGuideBottomSheet.onCloseClick(sheet, v)
                return
            }
            8 -> {
                val fragment = target as com.obnevio.freetrial.FreeTrialFragment
                com.obnevio.freetrial.FreeTrialFragment.onTrialButtonClick(fragment, v)
                return
            }
            9 -> {
                val activity = target as com.obnevio.mine.activity.RecordingReviewActivity
                // Sends the click through the activity's back handling rather than calling finish
                // directly.
                activity.onBackPressed()
                return
            }
            10 -> {
                val activity = target as com.obnevio.noteReview.ui.NoteReviewSettingActivity
                activity.onPreviousBannerClick()
                return
            }
            11 -> {
                val fragment = target as com.obnevio.peltelio.note.PelteLioFragment
                fragment.onAiSecondaryClick(v)
                return
            }
            else -> {
                com.obnevio.task.task.RepeatCheckActivity.handleClick(target as com.obnevio.task.task.RepeatCheckActivity, v)
                return
            }
        }
    }
}
