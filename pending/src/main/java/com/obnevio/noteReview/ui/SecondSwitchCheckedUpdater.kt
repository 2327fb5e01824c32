/*
 * Function object that copies each boolean it receives into the isChecked state of binding.h.
 */
package com.obnevio.noteReview.ui

import kotlin.jvm.internal.Lambda

internal class SecondSwitchCheckedUpdater(private val activity: NoteReviewSettingActivity) :
    Lambda<Unit>(1), (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        activity.binding.h.isChecked = checked
    }
}
