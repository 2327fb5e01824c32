/*
 * Routes a LiveData change to one of five receivers, chosen by the kind fixed at construction: a
 * channel adapter, a book search screen, a mark color screen, a scanning screen or a note screen.
 * bindee must be an instance of the type that kind selects, or the cast throws ClassCastException
 * on the first change.
 */
package com.obnevio.discoveryinxiang

import android.bluetooth.BluetoothDevice
import androidx.lifecycle.Observer
import com.evernote.note.composer.richtext.ce.beans.YSelectionInfo
import com.obnevio.discoveryinxiang.ui.adapter.ChannelAdapter
import com.obnevio.cyrilin.excerpt.fragment.EMBookSearchFragmentV2
import com.obnevio.cyrilin.setting.CyriLinMarkColorActivity
import com.obnevio.calrazo.ui.CalraZoScanningFragment
import com.obnevio.peltelio.note.PelteLioFragment

/**
 * 按 kind 把变化的数据分发给对应的页面或适配器
 */
internal class DiscoveryChangeObserver(
    private val bindee: Any?,
    private val kind: Int
) : Observer<Any> {

    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) {
        // Any kind other than 0 to 3 falls through to the note screen branch.
        when (kind) {
            0 -> (bindee as ChannelAdapter).setChannels(value as ArrayList<Nothing>?)
            1 -> EMBookSearchFragmentV2.Companion.onBookSearchResult(bindee as EMBookSearchFragmentV2, value as List<Nothing>?)
            2 -> CyriLinMarkColorActivity.Companion.onColorsChanged(bindee as CyriLinMarkColorActivity, value as List<Nothing>?)
            3 -> CalraZoScanningFragment.Companion.onDeviceFound(bindee as CalraZoScanningFragment, value as BluetoothDevice?)
            else -> (bindee as PelteLioFragment).onSelectionInfoChanged(value as YSelectionInfo?)
        }
    }
}
