package com.obnevio.note.codeblock

import com.obnevio.task.calendar.day.processor.ChannelUtils

/** Dismisses the dialog after a short delay. */
internal suspend fun CodeBlockStyleSwitchDialog.closeDelay() {
    // Suspends the calling coroutine, so dismiss runs only after the delay completes.
    ChannelUtils.delay(500)
    dismiss()
}
