/*
 * Handles the outcome of saving note plugin settings. Success reloads results, records whether any
 * notebook is selected, tries to open a grant and runs the optional refresh callback. Failure
 * shows a short retry toast, and null throws.
 */
package com.obnevio.ai.talk.fragment

import android.widget.Toast
import com.obnevio.R
import com.obnevio.ai.talk.util.TalkAIPreferences
import com.obnevio.ai.talk.vm.TalkAiGrantViewModel
import fragmentdialog.dismissFragmentLoading

internal class NotePluginSaveHandler(private val fragment: TalkAiNotePluginFragment) :
    (Boolean?) -> Unit {
    /**
     * Invokes the function on [b].
     */
    override fun invoke(b: Boolean?) {
        fragment.dismissFragmentLoading
        if (b!!) {
            fragment.noteVM.requestRes()
            TalkAIPreferences
                .setSubmitAnalysisTag(fragment.noteVM.getSelectedNotebooks().isNotEmpty())
            TalkAiGrantViewModel.tryOpenGrant(fragment.grantViewModel)
            fragment.refreshCallback?.invoke()
        } else {
            Toast.makeText(
                fragment.requireActivity(),
                R.string.talkai_server_exception_retry,
                Toast.LENGTH_SHORT,
            ).show()
        }
    }
}
