/*
 * Stores each emitted CalraZoBaseInfo on the fragment, then, only when the fragment has a view
 * model, refreshes battery and capacity from that model's current status.
 */
package com.obnevio.calrazo.ui

import androidx.lifecycle.Observer
import com.obnevio.calrazo.bean.CalraZoBaseInfo

/**
 * observe CalraZoBaseInfo
 */
internal class BaseInfoObserver<T>(private val fragment: CalraZoAudioListFragment) : Observer<Any> {
    override fun onChanged(it: Any) {
        val info = it as CalraZoBaseInfo
        fragment.setBaseInfo(info)
        val model = fragment.calraZoViewModel
        if (model != null) {
            val status = model.getCurrentStatus()
            fragment.refreshBatteryAndCapacity(status)
        }
    }
}
