package com.obnevio.ai.talk

import androidx.lifecycle.Observer
import com.obnevio.discoveryinxiang.EverHubNoteSearchResultFragment
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptEditFragment
import com.obnevio.cyrilin.setting.CyriLinSettingActivity
import com.obnevio.ralverix.activity.RalveRixContentRealTimeActivity

/**
 * Observer shared by several screens; [kind] picks the callback that receives the new value.
 */
class FragmentObserver(val action: Any?, val kind: Int) : Observer<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) {
        // The action type must match kind, or a ClassCastException is thrown when a value arrives.
        // Any kind above 3 goes to the RalveRix page handler.
        when (kind) {
            0 -> {
                // This cast only checks that action is a one-argument function, because parameter
                // types are erased.
                val block = action as (Any?) -> Unit
                block(value)
            }
            1 -> EverHubNoteSearchResultFragment.refreshSearch(
                action as EverHubNoteSearchResultFragment, value as String?
            )
            2 -> EMExcerptEditFragment.onPageLoadingChanged(
                action as EMExcerptEditFragment, value as Boolean?
            )
            3 -> CyriLinSettingActivity.onSkipPageChanged(
                action as CyriLinSettingActivity, value as Boolean?
            )
            else -> RalveRixContentRealTimeActivity.onPageGuidReceived(
                action as RalveRixContentRealTimeActivity, value as String?
            )
        }
    }
}
