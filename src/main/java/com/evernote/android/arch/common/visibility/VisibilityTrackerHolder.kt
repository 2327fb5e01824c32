/*
 * Exposes one read-only visibilityTracker property, typed by the aliased
 * ForegroundActivityProvider import.
 */
package com.evernote.android.arch.common.visibility

import app.collect.gate.Status2 as ForegroundActivityProvider

interface VisibilityTrackerHolder {
    val visibilityTracker: ForegroundActivityProvider
}
