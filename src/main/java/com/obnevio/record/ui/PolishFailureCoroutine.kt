/*
 * Appends an error message to the polished text after a line break, wrapped in an orange HTML font
 * tag.
 */
package com.obnevio.record.ui

/**
 * 失败后追加文字
 */
internal fun handlePolishFailure(
    errorMessage: String,
    viewModel: PolishViewModel
) {
    val polishErrorText = """<br/><font color='#FD9444'>$errorMessage</font>"""
    // A null current text is treated as empty before appending.
    viewModel.mutableText.value = (viewModel.mutableText.value ?: "") + polishErrorText
}
