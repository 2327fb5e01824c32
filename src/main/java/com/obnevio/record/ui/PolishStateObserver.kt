/*
 * Shows success and error messages as short toasts using the activity as context. Loading states
 * produce no feedback.
 */
package com.obnevio.record.ui

import android.widget.Toast

internal class PolishStateObserver(private val activity: PolishActivity) :
    (PolishState) -> kotlin.Unit {
    override fun invoke(state: PolishState) {
        if (state is PolishState.LoadingState) {
            // 加载状态无需提示
        } else if (state is PolishState.SuccessState) {
            // 显示成功提示
            Toast.makeText(activity, state.message, Toast.LENGTH_SHORT).show()
        } else if (state is PolishState.ErrorState2) {
            // 显示错误提示
            Toast.makeText(activity, state.message, Toast.LENGTH_SHORT).show()
        }
    }
}
