package com.obnevio.library

import com.evernote.client.tracker.Tracker

internal class LabelClickAction(
    private val fragment: SuggestLibraryFragment
) : (String) -> Unit {

    /**
     * The list reloads with the current query, then the label becomes the search keyword.
     */
    override fun invoke(t: String) {
        Tracker.trackEvent("Library", "click_label", t, null)
        fragment.refreshMaterials()
        fragment.viewModel.keywords.value = t
    }
}
