/*
 * Dispatches LiveData values by caseId. 0 shows or hides the search fragment's create-item layout
 * from a Boolean, where null counts as false. 1 labels the device type in the device info
 * activity. Any other id forwards an Int status to the AI result fragment. Owner and value are
 * cast unchecked, so each caseId needs its matching types.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.widget.TextView
import androidx.lifecycle.Observer
import app.ble.PenType
import com.obnevio.R
import com.obnevio.cyrilin.ble.model.CyriLinDeviceInfoEntity
import com.obnevio.cyrilin.setting.CyriLinDeviceInfoActivity
import com.obnevio.task.ai.core.fragment.TaskAiResultFragment

// 按 caseId 分派的 LiveData 观察者
class ObserverDispatcher(val owner: Any, val caseId: Int): Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (caseId) {
            0 -> (owner as EMBookSearchFragment).binding?.bookItemCreateLayout?.root?.visibility =
                if (value as Boolean? == true) android.view.View.VISIBLE else android.view.View.GONE
            1 -> {
                // 显示设备类型，未知时按 EVER_PEN_MARKER 处理
                val activity = owner as CyriLinDeviceInfoActivity
                // Null falls back to EVER_PEN_MARKER, so getDeviceTypeName always receives a
                // non-null type.
                val penType = value as PenType? ?: PenType.EVER_PEN_MARKER
                val view = activity.findViewById<TextView>(R.id.tv_device_type)
                view.text = CyriLinDeviceInfoEntity.getDeviceTypeName(penType)
            }
            else -> TaskAiResultFragment.onStatusChanged(owner as TaskAiResultFragment, value as Int?)
        }
    }
}
