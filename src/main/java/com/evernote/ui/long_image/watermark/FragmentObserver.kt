/*
 * LiveData observer that sends each value to a screen chosen by kind, casting target and value to
 * the types that kind expects. Kind 2 treats target as a function and passes the value on. Kind 5
 * ignores the value and only refreshes the scan page's device state. Any kind not listed reloads
 * the graph.
 */
package com.evernote.ui.long_image.watermark

import androidx.lifecycle.Observer
import com.obnevio.ai.preview.fragment.BindMobileAIPreviewGuideFragment
import com.obnevio.ai.talk.TalkAIActivity
import com.obnevio.bindmobile.fragment.BindMobileFragment
import com.obnevio.calrazo.bean.RecordStatusBean
import com.obnevio.calrazo.ui.CalraZoCoreActivity
import com.obnevio.everscan.ui.ScanDetailFragment
import com.obnevio.jalnolix.ui.GraphNodeFragment

/**
 * Observer shared by several screens; [kind] selects how the observed value is handled.
 */
class FragmentObserver<T>(
    @JvmField val target: Any,
    @JvmField val kind: Int,
) : Observer<T> {

    override fun onChanged(t: T) {
        // A kind paired with the wrong target or value type throws ClassCastException only when a
        // value arrives, not when the observer is built.
        when (kind) {
            0 -> (target as WatermarkSelectorFragment).updateEditColor(t as WatermarkItem)
            1 -> (target as BindMobileAIPreviewGuideFragment).onBindErrorCode(t as String)
            2 -> {
                val action = target as (T) -> Unit
                TalkAIActivity::class
                action.invoke(t)
            }
            3 -> (target as BindMobileFragment).onErrorCodeChanged(t as String)
            4 -> (target as CalraZoCoreActivity).handleRecordStatus(t as RecordStatusBean)
            // A connection-state map changed: the device is re-notified so the page redraws.
            5 -> (target as ScanDetailFragment).refreshDeviceState()
            else -> {
                val fragment = target as GraphNodeFragment
                GraphNodeFragment::class
                // A false value does nothing; view mode 1 loads the graph with tags, and every
                // other mode reloads it.
                if (t as Boolean) {
                    when (fragment.getViewMode()) {
                        1 -> fragment.viewModel.loadGraphWithTags()
                        else -> fragment.viewModel.reloadGraph()
                    }
                }
            }
        }
    }
}
