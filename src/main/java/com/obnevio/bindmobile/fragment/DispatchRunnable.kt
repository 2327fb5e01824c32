/*
 * Casts the target according to type and runs one action: 0 re-enables a BindMobileFragment's
 * send-code view and restores its request label, 1 reports a RecordingViewModel save failure, and
 * any other type closes an AppLifecycleIntegration.
 */
package com.obnevio.bindmobile.fragment

import com.obnevio.R
import com.obnevio.record.ui.RecordingViewModel
import io.sentry.android.core.AppLifecycleIntegration

// Runs one of several actions, selected by type
class DispatchRunnable(val target: Any, val type: Int): Runnable {
    override fun run() {
        val target = target
        when(type) {
            0 -> {
                target as BindMobileFragment
                // Null-safe calls make this a no-op once the binding is null.
                target.binding?.mTVSendCode?.isEnabled = true
                target.binding?.mTVSendCode?.setText(R.string.txt_request_verification_code)
            }
            1 -> RecordingViewModel.onSaveFailed(target as RecordingViewModel)
            else -> (target as AppLifecycleIntegration).close()
        }
    }
}
