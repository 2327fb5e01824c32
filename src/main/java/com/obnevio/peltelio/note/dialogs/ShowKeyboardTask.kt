/*
 * Focuses the speaker dialog's name field and asks the input method to show the soft keyboard for
 * it.
 */
package com.obnevio.peltelio.note.dialogs

import android.content.Context
import android.view.inputmethod.InputMethodManager
import com.obnevio.databinding.DialogNameSpeakerBinding

// region class ShowKeyboardTask
class ShowKeyboardTask(
    private val binding: DialogNameSpeakerBinding,
    private val dialog: NameSpeakerDialog
) : Runnable {
    override fun run() {
        // Focus is requested first because the keyboard attaches to the focused view;
        // SHOW_IMPLICIT marks the request as not directly user-initiated.
        binding.editText.requestFocus()
        val imm =
            dialog.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(binding.editText, InputMethodManager.SHOW_IMPLICIT)
    }
}
// endregion
