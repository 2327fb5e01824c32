/*
 * Watches the activity's window layout and keeps the fragment's folding feature in sync with it.
 * CollectWindowInfo collects the tracker's layout flow into a WindowLayoutCollector, and the
 * collector writes each change back into the fragment.
 */
package com.evernote.ui.templates.gallery

import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker
import androidx.window.layout.WindowLayoutInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Suspends for as long as the layout flow is being collected, so the caller's coroutine scope
 * decides how long watching lasts.
 */
@Suppress("FunctionName")
internal suspend fun CollectWindowInfo(scope: CoroutineScope,
                                       tracker: WindowInfoTracker,
                                       thisRef:TemplateGalleryFragment) {
    tracker.windowLayoutInfo(thisRef.mActivity).collect(
            WindowLayoutCollector(scope, thisRef)
    )
}

class WindowLayoutCollector(
        private val scope: CoroutineScope,
        private val thisRef: TemplateGalleryFragment) : FlowCollector<WindowLayoutInfo> {
    override suspend fun emit(value: WindowLayoutInfo) {
        // runCatching swallows any exception thrown while handling one emission, so a failure does
        // not end the collection.
        runCatching {
            // Only the first FoldingFeature is used; it is null when the window reports no fold.
            var feature = value.displayFeatures.filterIsInstance<FoldingFeature>().firstOrNull()
            // Dual-screen state is reported only when the feature changes, for example from null
            // to a fold or back.
            if (feature != thisRef.foldingFeature) {
                thisRef.foldingFeature = feature
                thisRef.reportDualScreenState()
            }
            // The toolbar title is refreshed on every emission, even when the feature did not
            // change.
            thisRef.updateToolbarTitle()
        }
    }
}
