package notesource

/**
 * Values of a note's "source" attribute for notes the app makes itself, in the
 * "mobile.android.<feature>" form the other note makers use ("mobile.android.import.audio").
 */
object NoteSources {
    /** A note made from the scanning pen's excerpts. */
    const val SCAN_EXCERPT = "mobile.android.everscan.excerpt"

    /** A note made from a Talk AI conversation. */
    const val TALK_AI = "mobile.android.talkai"
}
