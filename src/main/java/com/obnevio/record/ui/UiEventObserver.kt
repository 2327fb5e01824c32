/*
 * Drives the loading dialog from PolishState. LoadingState shows the dialog with its message,
 * SuccessState dismisses it, and ErrorState2 dismisses it and shows a long toast. Null and any
 * other state are ignored.
 */
package com.obnevio.record.ui

import android.widget.Toast

/**
 * 观察 UI 事件
 */
internal class UiEventObserver(private val activity: RecordingActivity) : (PolishState?) -> Unit {
    override fun invoke(state: PolishState?) {
        if (state is PolishState.LoadingState) {
            activity.showLoadingDialog(state.message)
        } else if (state is PolishState.SuccessState) {
            activity.dismissLoadingDialog()
        } else if (state is PolishState.ErrorState2) {
            activity.dismissLoadingDialog()
            Toast.makeText(activity, state.message, Toast.LENGTH_LONG).show()
        }
    }
}
