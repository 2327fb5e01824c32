/*
 * Replays a user submission: it focuses the input container, fills the text field, then clicks the
 * enter button so that button's own handler runs. After a 300 ms suspending delay, it hides the
 * keyboard.
 */
package com.obnevio.task.ai.core.fragment

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obnevio.R
import kotlinx.coroutines.delay

internal suspend fun TaskAiResultFragment.startRequestAiContinuation(input: String) {
    requireView().findViewById<ConstraintLayout>(R.id.cl_input_container).requestFocus()
    requireView().findViewById<AppCompatEditText>(R.id.et_input).setText(input)
    requireView().findViewById<AppCompatImageView>(R.id.iv_enter).performClick()
    delay(300L)
    hideKeyboard()
}
