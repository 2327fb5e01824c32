/*
 * Acts as a two-argument function bound to TaskHomeActivity that toggles the matrix paywall mask
 * and, when showing it, sets it up for upsell or free trial. Both click listeners are cleared on
 * every call before they are set again. As a result, a hidden mask keeps no click handlers from an
 * earlier show.
 */
package com.evernote.task.ui.activity

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evernote.client.tracker.Tracker
import com.obnevio.R
import kotlin.jvm.internal.Lambda

/**
 * Shows or hides the matrix paywall mask and sets it up either as an upsell or as a free trial offer.
 */
internal class UpgradeMatrixPaywallAction(private val activity: TaskHomeActivity) :
  Lambda<Unit>(2), (Boolean, Boolean) -> Unit {
  override fun invoke(visible: Boolean, upsell: Boolean) {
    (activity.findViewById<View>(R.id.upgrade_matrix_mask_view) as ConstraintLayout).visibility =
      if (visible) View.VISIBLE else View.GONE

    activity.findViewById<View>(R.id.upgrade_bg).setOnClickListener(null)
    activity.findViewById<AppCompatImageView>(R.id.upgrade_close).setOnClickListener(null)

    if (visible) {
      // Upsell mode logs saw_upsell and trial mode logs show_trial_dialog, both under the task
      // category with the matrix label.
      if (upsell) {
        Tracker.trackEvent("task", "saw_upsell", "matrix", null)
      } else {
        Tracker.trackEvent("task", "show_trial_dialog", "matrix", null)
      }

      activity.findViewById<AppCompatImageView>(R.id.upgrade_close)
        .setOnClickListener { activity.onUpsellDismissed(upsell, it) }

      activity.findViewById<View>(R.id.upgrade_bg)
        .setOnClickListener { activity.onMatrixUpsellClicked(upsell, it) }
      // The lightning icon and the button description appear only in upsell mode. Trial mode hides
      // them and swaps the description and button text for the free trial strings.
      activity.findViewById<ImageView>(R.id.upgrade_iv_lightning).visibility =
        if (upsell) View.VISIBLE else View.GONE
      activity.findViewById<AppCompatTextView>(R.id.upgrade_btn_desc).visibility =
        if (upsell) View.VISIBLE else View.GONE
      (activity.findViewById<View>(R.id.upgrade_desc) as AppCompatTextView).setText(
        if (upsell)
          R.string.matrix_paywall_desc
        else
          R.string.matrix_paywall_free_trial_desc
      )
      (activity.findViewById<View>(R.id.upgrade_btn_tv) as AppCompatTextView).setText(
        if (upsell)
          R.string.matrix_paywall_upgrade
        else
          R.string.matrix_paywall_upgrade_free_trial
      )
    }
  }
}
