package com.evernote.messages

import java.util.concurrent.atomic.AtomicInteger

/**
 * The prompts shown to a new active user (NAU) during the first-launch flow, tracked under the
 * "nau" analytics category (NoteListFragment.trackNauShown).
 */
object NauPrompts {

    /** A tracked prompt: its analytics label. */
    interface Prompt {
        val label: String
    }

    private val shownCount = AtomicInteger()

    /** The number of the prompt being tracked in this process: 1 for the first, then 2, ... */
    @JvmStatic
    val promptCount: Int
        get() = shownCount.incrementAndGet()
}
