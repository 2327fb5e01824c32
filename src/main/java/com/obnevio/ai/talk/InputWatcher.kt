package com.obnevio.ai.talk

import android.text.Editable
import android.text.TextWatcher

/**
 * Text watcher of TalkAIActivity that reports whether the trimmed input is empty.
 */
class InputWatcher internal constructor(
    private val activity: TalkAIActivity
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // ignore
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // ignore
    }

    override fun afterTextChanged(editable: Editable?) {
        // A null editable or whitespace-only text counts as empty.
        val trimmed = editable?.trim()
        val isEmpty = trimmed.isNullOrEmpty()
        // Sending is enabled exactly while the trimmed input is not empty.
        activity.viewModel.inputEnabled.value = !isEmpty
    }
}
