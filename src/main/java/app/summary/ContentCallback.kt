package app.summary

/**
 * Hands back what a summary request is sent with for the note (its space guid, or the shard id of
 * the note's owner); an empty string when the lookup failed.
 */
interface ContentCallback {
    fun onContent(result: String?)
}
