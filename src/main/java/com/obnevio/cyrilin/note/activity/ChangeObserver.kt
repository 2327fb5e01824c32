package com.obnevio.cyrilin.note.activity

import android.widget.EditText
import androidx.lifecycle.Observer
import com.obnevio.R
import com.obnevio.cyrilin.setting.CyriLinDeviceInfoActivity

// 按 kind 分派的 LiveData 观察者
class ChangeObserver(private val owner: Any, private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            // 设备名称变化时刷新设备信息页的名称输入框
            1 -> (owner as CyriLinDeviceInfoActivity).findViewById<EditText>(R.id.et_device_info).setText(value as String?)
        }
    }
}
