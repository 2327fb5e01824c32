package com.obnevio.noteReview.ui

import androidx.lifecycle.lifecycleScope
import com.evernote.util.ToastUtils
import com.obnevio.R
import kotlinx.coroutines.launch

/** Loads the note count and tells the user when there are no notes to review. */
internal class NoteCountCheckAction(private val activity: NoteReviewSettingActivity) : () -> Unit {

    override fun invoke() {
        // Runs in the activity's lifecycle scope, so it is cancelled with the activity. Any
        // non-zero count shows nothing.
        activity.lifecycleScope.launch {
            val count = activity.viewModel.getNoteCount()
            if (count == 0) {
                ToastUtils.show(R.string.nrs_no_notes)
            }
        }
    }
}
