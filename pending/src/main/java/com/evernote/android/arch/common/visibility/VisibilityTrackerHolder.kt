package com.evernote.android.arch.common.visibility

/**
 * Implemented by owners that can hand out a ForegroundActivityProvider.
 */
interface VisibilityTrackerHolder {
    val visibilityTracker: ForegroundActivityProvider
}
