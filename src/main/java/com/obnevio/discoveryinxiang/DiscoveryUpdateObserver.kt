/*
 * Routes an observed value by kind to one of four screens: it redraws one channel row, shows a
 * device version, passes loaded mentions to the note screen, or writes a formatted date into the
 * calendar header. bindee must match the type that kind selects, and value must have the type that
 * its branch casts to.
 */
package com.obnevio.discoveryinxiang

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.discoveryinxiang.ui.adapter.ChannelAdapter
import com.obnevio.discoveryinxiang.viewmodel.NotifyItem
import com.obnevio.cyrilin.ble.BleDeviceCache
import com.obnevio.cyrilin.setting.CyriLinOtaActivity
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.task.calendar.CalendarFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 按 kind 把更新的数据分发给对应的页面或适配器
 */
class DiscoveryUpdateObserver(
    private val bindee: Any?,
    private val kind: Int
) : Observer<Any> {

    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                val adapter: RecyclerView.Adapter<*> = bindee as ChannelAdapter
                val notifyItem = value as NotifyItem
                val position = notifyItem.position
                // 有头部时列表项整体后移一位
                if (notifyItem.fromAllChannel) {
                    // For example, a NotifyItem at position 3 that comes from the all-channel list
                    // redraws adapter item 4.
                    adapter.notifyItemChanged(position + 1)
                } else {
                    adapter.notifyItemChanged(position)
                }
            }
            1 -> {
                val activity = bindee as CyriLinOtaActivity
                var newVersion = value as String?
                val view = activity.findViewById<TextView>(R.id.tv_version)
                if (newVersion.isNullOrEmpty()) {
                    // A null or empty value falls back to the cached current device's OTA version,
                    // which is then shown as it is.
                    newVersion = BleDeviceCache.getCurrentDevice().otaVersion
                }
                view.text = newVersion
            }
            2 -> (bindee as PelteLioFragment).onMentionsLoaded(value as List<Nothing>?)
            else -> {
                val fragment = bindee as CalendarFragment
                // value must be a non-null Long of epoch milliseconds, because a null throws on
                // this cast.
                val timestamp = value as Long
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = timestamp
                // Both Calendar instances use the default time zone, so a timestamp from last
                // December takes the year format.
                val year = calendar.get(Calendar.YEAR)
                // 当年的日期不显示年份
                val format = if (Calendar.getInstance().get(Calendar.YEAR) == year) {
                    SimpleDateFormat(fragment.getString(R.string.time_format_with_month), Locale.getDefault())
                } else {
                    SimpleDateFormat(fragment.getString(R.string.time_format_with_year), Locale.getDefault())
                }
                (fragment.view?.findViewById<View>(R.id.header_switch_pick_text) as TextView).text = format.format(Date(timestamp))
            }
        }
    }
}
