/*
 * Acts as a one-argument Kotlin function bound to TaskHomeActivity. True hides the matrix mask
 * view, and false shows it and posts the event_fail toast.
 */
package com.evernote.task.ui.activity

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.obnevio.R
import com.obnevio.task.util.showToastRes
import kotlin.jvm.internal.Lambda

/**
 * Shows the upgrade mask when [invoke] gets false and reports the failure.
 */
internal class UpgradeMaskVisibilityAction(private val activity: TaskHomeActivity) :
  Lambda<Unit>(1), (Boolean) -> Unit {
  override fun invoke(result: Boolean) {
    (activity.findViewById<View>(R.id.upgrade_matrix_mask_view) as ConstraintLayout).visibility =
      if (result.not()) View.VISIBLE else View.GONE
    // The toast is shown only on false, after the mask has been made visible.
    if (result.not()) {
      showToastRes(R.string.event_fail)
    }
  }
}
