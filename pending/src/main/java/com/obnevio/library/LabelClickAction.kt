package com.obnevio.library

import com.evernote.client.tracker.Tracker

internal class LabelClickAction(
    private val fragment: SuggestLibraryFragment
) : (String) -> Unit {

    /**
     * The search runs with the current query before selectedLabel changes to t.
     */
    override fun invoke(t: String) {
        Tracker.trackEvent("Library", "click_label", t, null)
        fragment.search(fragment.getQueryText())
        fragment.viewModel.selectedLabel.value = t
    }
}
