/*
 * Routes one LiveData value to a different owner depending on caseId: 0 toggles the search
 * fragment's empty view, 1 hands a ThemeData to the share activity's theme handler, and any other
 * id writes the MAC label. The owner must be the type its caseId expects, or the cast throws.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.widget.TextView
import androidx.lifecycle.Observer
import com.obnevio.R
import com.obnevio.cyrilin.ble.BleDeviceCache
import com.obnevio.cyrilin.note.activity.CyriLinShareActivity
import com.obnevio.cyrilin.setting.CyriLinDeviceInfoActivity
import com.evernote.ui.long_image.theme.ThemeData

// 按 caseId 分派的 LiveData 观察者
class DeviceInfoObserver(val owner: Any, val caseId: Int): Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (caseId) {
            // A null Boolean is not equal to true, so null hides the empty view just as false
            // does.
            0 -> (owner as EMBookSearchFragment).let { if (value as Boolean? == true) it.showEmptyView() else it.hideEmptyView() }
            1 -> CyriLinShareActivity.onThemeSelected(owner as CyriLinShareActivity, value as ThemeData?)
            else -> {
                // 显示 MAC 地址，为空时取缓存中的地址
                val activity = owner as CyriLinDeviceInfoActivity
                val mac = value as String?
                val view = activity.findViewById<TextView>(R.id.tv_device_mac)
                // A null or empty value shows the cached current device's address after the MAC:
                // prefix instead.
                view.text = "MAC:" + (if (mac.isNullOrEmpty()) BleDeviceCache.getCurrentDevice().mac else mac)
            }
        }
    }
}
