/*
 * Shows or hides binding.l and binding.k together: true makes both VISIBLE, and false makes both
 * GONE, so neither keeps its layout space.
 */
package com.obnevio.noteReview.ui

import android.view.View
import kotlin.jvm.internal.Lambda

internal class RemindTitleVisibilityUpdater(private val activity: NoteReviewSettingActivity) :
    Lambda<Unit>(1), (Boolean) -> Unit {
    override fun invoke(isVisible: Boolean) {
        activity.binding.l.visibility = if (isVisible) View.VISIBLE else View.GONE
        activity.binding.k.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
