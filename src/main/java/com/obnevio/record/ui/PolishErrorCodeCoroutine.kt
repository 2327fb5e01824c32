/*
 * Maps a polish error code to a view model update. Codes 1004, 1005 and 1108 switch loading on,
 * 6403 posts the audit error string, and any other code is appended to the existing text as a
 * formatted message.
 */
package com.obnevio.record.ui

import com.evernote.Evernote
import com.obnevio.R

/**
 * 处理各 Error Code
 */
internal fun handleErrorByCode(
    code: String,
    viewModel: PolishViewModel
) {
    when (code) {
        "1004" -> viewModel.mutableLoading.value = true
        "1005" -> viewModel.mutableLoading.value = true
        "1108" -> viewModel.mutableLoading.value = true
        "6403" -> viewModel.mutableError.postValue(
            Evernote.getAppContext()
                .getString(R.string.audio_polish_audit_error)
        )

        else -> {
            // The resource string is used as a format pattern, with the code as its only argument.
            val uploadErrorText = Evernote.getAppContext().getString(
                R.string.audio_polish_error_with_code
            )
            // A null current text counts as empty, so for code 2001 and no prior text the result
            // is just the formatted message.
            viewModel.mutableText.value =
                (viewModel.mutableText.value ?: "") + String.format(uploadErrorText, code)
        }
    }
}
