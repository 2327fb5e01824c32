package com.evernote.android.collect

internal enum class CollectType {
    FULL_PIPELINE,

    /**
     * Only process the passed uris.
     */
    ONLY_PASSED_URIS,

    /**
     * Start the job now instead of within an execution window.
     */
    IMMEDIATELY
}
