/*
 * Fans observed values out to screen-specific static handlers across several features, with kind
 * choosing both the handler and the type the value is cast to: a plain lambda, a Bluetooth device
 * for the scan fragment, a book model for the excerpt editor, guide pages, the awake setting, a
 * reload pair for the real-time page, or, for any kind above 5, a private-lock response. A
 * mismatch between action and kind only shows up as a ClassCastException when a value arrives.
 */
package com.obnevio.ai.talk

import android.bluetooth.BluetoothDevice
import androidx.lifecycle.Observer
import com.obnevio.everheadphone.ui.fragment.SoldeLioScanFragment
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptEditFragment
import com.obnevio.cyrilin.excerpt.model.BookItemModel
import com.obnevio.cyrilin.guide.fragment.CyriLinGuideFragment
import com.obnevio.cyrilin.guide.model.CyriLinGuideItemModel
import com.obnevio.cyrilin.setting.CyriLinSettingActivity
import com.obnevio.ralverix.activity.RalveRixContentRealTimeActivity
import com.obnevio.privatelock.bean.PrivateLockResponse
import com.obnevio.privatelock.ui.activity.AddNoteBookLockActivity

/**
 * Observer shared by several screens; [kind] picks the callback that receives the new value.
 */
class DispatchObserver(val action: Any?, val kind: Int) : Observer<Any?> {
    /**
     * Unchecked casts are needed because the lambda, list, pair and response type arguments cannot
     * be checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                val block = action as (Any?) -> Unit
                block(value)
            }
            1 -> SoldeLioScanFragment.onDeviceFound(action as SoldeLioScanFragment, value as BluetoothDevice?)
            2 -> EMExcerptEditFragment.onBookInfoChanged(
                action as EMExcerptEditFragment, value as BookItemModel?
            )
            3 -> CyriLinGuideFragment.updatePages(
                action as CyriLinGuideFragment, value as List<CyriLinGuideItemModel>?
            )
            4 -> CyriLinSettingActivity.onAwakeChanged(
                action as CyriLinSettingActivity, value as Boolean?
            )
            5 -> RalveRixContentRealTimeActivity.onReloadPage(
                action as RalveRixContentRealTimeActivity, value as Pair<*, *>?
            )
            else -> AddNoteBookLockActivity.handleAddLockResponse(
                action as AddNoteBookLockActivity, value as PrivateLockResponse<Boolean>?
            )
        }
    }
}
