package com.obnevio.note.codeblock

import kotlinx.coroutines.delay

/** Dismisses the dialog after a short delay. */
internal suspend fun CodeBlockStyleSwitchDialog.closeDelay() {
    // Suspends the calling coroutine, so dismiss runs only after the delay completes.
    delay(500)
    dismiss()
}
