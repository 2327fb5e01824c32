/*
 * Passes the repeat screen's OK result, style plus serialized value, to the view model from a
 * coroutine, and ignores any other result code.
 */
package com.obnevio.task.calendar

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.obnevio.task.task.model.CustomRepeatValue
import kotlinx.coroutines.launch

/**
 * 重复设置返回回调
 */
private fun EventSettingActivity.repeatResultCallback() = ActivityResultCallback<ActivityResult> { result ->
    if (result.resultCode == Activity.RESULT_OK) {
        // A missing intent or extra gives style 0.
        val repeatStyle = result.data?.getIntExtra("REPEAT_STYLE", 0) ?: 0
        // 自定义重复时将重复值序列化为 JSON，失败则为空串
        val repeatValue = runCatching {
            if (repeatStyle == 6) {
                // If REPEAT_VALUE is absent, Gson returns the text "null" rather than throwing, so
                // that string is what gets stored.
                Gson().toJson(result.data?.getParcelableExtra<CustomRepeatValue>("REPEAT_VALUE"))
            } else {
                ""
            }
        }.getOrDefault("")
        lifecycleScope.launch {
            viewModel.setRepeatStyle(repeatStyle, repeatValue)
        }
    }
}
