/*
 * Posts to the view model's pending state whether the input-method window is visible in these
 * insets.
 */
package com.obnevio.ai.talk

import androidx.core.view.WindowInsetsCompat

internal suspend fun windowInsetsChanged(insets: WindowInsetsCompat, viewModel: TalkAIViewModel) {
    val visible = insets.isVisible(WindowInsetsCompat.Type.ime())
    viewModel.getPendingState().postValue(visible)
}
