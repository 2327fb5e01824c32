package com.obnevio.bindmobile.fragment

import androidx.appcompat.widget.AppCompatEditText
import kotlinx.coroutines.delay
import app.ui2.KeyboardHelper

// Waits briefly before focusing the mobile input and showing the keyboard
suspend fun BindMobileFragment.focusInput(target: AppCompatEditText) {
    delay(500)
    // If binding is null, focus is skipped but the keyboard is still shown for target.
    binding?.mETMobile?.requestFocus()
    KeyboardHelper.showKeyboard(requireContext(), target)
}
