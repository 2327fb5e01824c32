package com.evernote.android.media.processor

/**
 * What the user decided for a collected item: ACTIVE while it still waits in the collection,
 * SAVED once it has been saved, IGNORED once the user passed it over in the gallery (NotActiveFilter drops
 * every item that is no longer ACTIVE).
 */
enum class MediaProcessorDecision {
    ACTIVE,
    SAVED,
    IGNORED
}
