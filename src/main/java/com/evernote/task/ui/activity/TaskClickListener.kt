/*
 * Dispatches a click to one screen action selected by the integer code fixed at construction,
 * casting the untyped receiver to the class that code serves. Any code other than 0 to 13 finishes
 * a FloatingMenuActivity with a menu result. Because of that, a mismatched receiver and code
 * throws on click instead of doing nothing.
 */
package com.evernote.task.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.evernote.client.tracker.Tracker
import com.evernote.ui.dialog.PaymentRetainDialog
import com.obnevio.cyrilin.crop.ImageCropFragment
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptSyncFragment
import com.obnevio.cyrilin.scan.fragment.CyriLinScanningFragment
import com.obnevio.ralverix.RalveRixCardManager
import com.obnevio.ralverix.offlinesync.RalveRixOfflineController
import com.obnevio.calrazo.ui.CalraZoEntranceFragment
import com.obnevio.everreccard.ui.EverRecCardHomeActivity
import com.obnevio.noteReview.ui.NoteReviewPickerDialog
import com.obnevio.paywall.dialog.OcrPayWallDialog
import com.obnevio.privatelock.widget.LockTitle
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.task.calendar.FloatingMenuActivity
import app.ai.TooltipPopup

/**
 * Click listener shared by several screens; [mCode] selects the action run on [mReceiver].
 */
class TaskClickListener(
  val mReceiver: Any?,
  val mCode: Int
) :
  View.OnClickListener {
  override fun onClick(v: View) {
    when (mCode) {
      0 -> (mReceiver as TaskHomeActivity).finish()
      1 -> PaymentRetainDialog.onCloseBtnClick(mReceiver as PaymentRetainDialog, v)
      2 -> (mReceiver as TooltipPopup).dismiss()
      3 -> {
        val cropFragment = mReceiver as ImageCropFragment
        ImageCropFragment.onSaveCurrentCrop(cropFragment, v)
      }

      4 -> (mReceiver as EMExcerptSyncFragment).onExcerptActionClick(v)
      5 -> CyriLinScanningFragment.scanQrCode(mReceiver as CyriLinScanningFragment, v)
      6 -> {
        val manager = mReceiver as RalveRixCardManager
        // The card manager is put in mode 8 before the offline controller's view-model state is
        // reset and the dot sync starts, and the event is tracked after both.
        RalveRixCardManager.setCurrentMode(manager, 8)
        // The controller is a singleton object, so the reset and the sync act on state shared with
        // every other user of it.
        val controller: RalveRixOfflineController = RalveRixOfflineController
        controller.viewModel.clearCurrentState()
        controller.startDotSync()
        Tracker.trackEvent("yx_pen", "homepage_page", "continue", null)
      }

      // Forwards the click to the receiving ImageView, so its own click listener runs as if it had
      // been tapped.
      7 -> (mReceiver as ImageView).performClick()

      8 -> CalraZoEntranceFragment.onFreeTrialClick((mReceiver as CalraZoEntranceFragment), v)
      9 -> (mReceiver as EverRecCardHomeActivity).onBackPressedDispatcher.onBackPressed()
      10 -> (mReceiver as NoteReviewPickerDialog).dismiss()
      11 -> {
        val dialog = mReceiver as OcrPayWallDialog
        // dismissAllowingStateLoss lets the dialog close even after its host has saved instance
        // state, where a plain dismiss would throw.
        dialog.dismissAllowingStateLoss()
        dialog.trackEvent("click_cancel_ocr_dialog")
      }

      12 -> LockTitle.onTitleCompleted(mReceiver as LockTitle, v)
      13 -> (mReceiver as PelteLioFragment).onAddOutlineClick()
      else -> {
        val activity = mReceiver as FloatingMenuActivity
        v.performHapticFeedback(6, 2)
        // The result must be set before finish so that the caller receives RESULT_OK with
        // RESULT_MENU_ITEM set to 2.
        activity.setResult(
          Activity.RESULT_OK,
          Intent().putExtra("RESULT_MENU_ITEM", 2)
        )
        activity.finish()
      }
    }
  }
}
