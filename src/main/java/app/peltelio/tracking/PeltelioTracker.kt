package app.peltelio.tracking

import analytics.AnalyticsDimension
import com.evernote.client.tracker.Tracker
import com.evernote.util.AccountUtils
import com.obnevio.mindmap.MindMapMode
import com.obnevio.peltelio.outline.ui.MindMapBlockEditorFragment
import java.util.EnumMap

object PeltelioTracker {

    /**
     * A null note guid is sent as an empty string; the user id comes from the account that is
     * current at call time.
     */
    private fun buildTrackingParams(noteGuid: String?): Map<AnalyticsDimension, String> {
        val map = EnumMap<AnalyticsDimension, String>(AnalyticsDimension::class.java)
        map[AnalyticsDimension.NOTE_ID] = noteGuid.orEmpty()
        map[AnalyticsDimension.USER_ID] = AccountUtils.accountManager().currentAccount().userId().toString()
        return map
    }

    @JvmStatic
    fun trackPeltelioEvent(
        displayMode: MindMapMode,
        category: String?,
        action: String?,
        noteGuid: String?,
    ) {
        // OUTLINE mode reports under peltelio_outline; every other mode reports under
        // peltelio_mindmap.
        Tracker.trackEvent(
            if (displayMode == MindMapMode.OUTLINE) "peltelio_outline" else "peltelio_mindmap",
            category,
            action,
            buildTrackingParams(noteGuid)
        )
    }

    @JvmStatic
    fun trackFragmentEvent(
        fragment: MindMapBlockEditorFragment,
        category: String?,
        action: String?,
        noteGuid: String?,
    ) {
        // The mode value can be null; a null mode is tracked as peltelio_mindmap.
        val mode = fragment.viewModel.mode.value
        Tracker.trackEvent(
            if (mode != null && mode == MindMapMode.OUTLINE) "peltelio_outline" else "peltelio_mindmap",
            category,
            action,
            buildTrackingParams(noteGuid)
        )
    }

    @JvmStatic
    fun trackLabeledEvent(
        category: String?,
        action: String?,
        label: String,
        noteGuid: String?,
    ) {
        // Here the caller's category takes the place of the mode-derived name, and the label is
        // passed through as given.
        Tracker.trackEvent(category, action, label, buildTrackingParams(noteGuid))
    }

    /** An event of the block editor: under peltelio_mindmap in mind map mode, else peltelio_outline. */
    @JvmStatic
    fun trackEvent(isMindMap: Boolean, category: String?, action: String?) {
        Tracker.trackEvent(if (isMindMap) "peltelio_mindmap" else "peltelio_outline", category, action, null)
    }

    /** A screen or tab of the block editor coming into view, e.g. "MindMapEditor, Style Tab". */
    @JvmStatic
    fun trackAction(screen: String) {
        Tracker.trackPageView(screen)
    }
}
