/*
 * Handles the result of a re-polish request. Success, or one of the listed codes, triggers a fetch
 * of the overall task status for this note. Any other result dismisses loading, shows a failure
 * toast and logs the code.
 */
package com.obnevio.peltelio.note

import android.widget.Toast
import com.obnevio.R
import com.obnevio.record.model.Status
import app.lanlevel.MediaHelper

internal class PolishStatusObserver(private val fragment: AIMediaNoteFragment) :
    (Status?) -> Unit {
    override fun invoke(status: Status?) {
        val isSuccess = status?.isSuccess() == true
        // A null status counts as failed with code 0, so "0" is not in the list and it takes the
        // failure branch.
        val codeById = status?.code ?: 0

        // Codes 1004 and 1108 still go on to fetch the task status
        if (!isSuccess && codeById.toString() !in listOf("1004", "1108")) {
            fragment.dismissLoading()
            Toast.makeText(
                fragment.requireActivity(),
                R.string.operation_failed,
                Toast.LENGTH_SHORT
            ).show()
            MediaHelper.logInfo("rePolish failed, code: $codeById")
        } else {
            fragment.aiViewModel.fetchOverallTaskStatus(
                fragment.getNoteGuid(),
                fragment.isLinkedNote()
            )
        }
    }
}
