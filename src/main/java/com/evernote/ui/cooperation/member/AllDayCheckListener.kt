package com.evernote.ui.cooperation.member

import android.text.Editable
import android.text.TextWatcher

/**
 * Watches the name typed in the co-space rename dialog: its rename action (disabled at first) is enabled while the
 * name holds more than blanks.
 */
class AllDayCheckListener(private val fragment: CooperationSpaceRenameFragment) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        fragment.item.isEnabled = !s.isNullOrBlank()
    }
}
