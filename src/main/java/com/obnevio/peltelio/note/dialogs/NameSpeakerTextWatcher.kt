/*
 * Tells NameSpeakerDialog to refresh its confirm button on every text change in the field it
 * watches; the before and after hooks do nothing.
 */
package com.obnevio.peltelio.note.dialogs

import android.text.Editable
import android.text.TextWatcher

// region class NameSpeakerTextWatcher
class NameSpeakerTextWatcher(
    private val dialog: NameSpeakerDialog
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        dialog.updateConfirmButtonLater()
    }

    override fun afterTextChanged(s: Editable?) = Unit
}
// endregion
