package com.obnevio.jalnolix.track

import com.evernote.client.tracker.Tracker

/**
 * Analytics of the note graph screens. Each view of the graph feature has its own label, so a
 * page and action (for example "graph_view" and "click_search") are told apart by the view they
 * came from: the knowledge atlas (graph mode 1), the bidirectional links (graph mode 2) or one
 * note's linked notes. The user id goes with each event.
 */
object GraphTracker {

    const val LABEL_KNOWLEDGE_ATLAS = "knowledge_atlas"
    const val LABEL_BIDI = "bidi"
    const val LABEL_NOTE_LINK = "notelink"

    /** An event of the knowledge atlas (graph mode 1), its entry, auth and processing screens. */
    @JvmStatic
    fun trackGraph(page: String?, action: String?, userId: String) = track(page, action, LABEL_KNOWLEDGE_ATLAS, userId)

    /** An event of the bidirectional-link view (graph mode 2). */
    @JvmStatic
    fun trackBidi(page: String?, action: String?, userId: String) = track(page, action, LABEL_BIDI, userId)

    /** An event of one note's linked-note graph, its cards and lists. */
    @JvmStatic
    fun trackNoteLink(page: String?, action: String?, userId: String) = track(page, action, LABEL_NOTE_LINK, userId)

    /** An event that the graph web page raised itself, with its own category, action and label. */
    @JvmStatic
    fun trackWeb(category: String?, action: String?, label: String?, userId: String) = track(category, action, label, userId)

    private fun track(category: String?, action: String?, label: String?, userId: String) {
        Tracker.trackEvent(category, action, label, mapOf("user_id" to userId))
    }
}
