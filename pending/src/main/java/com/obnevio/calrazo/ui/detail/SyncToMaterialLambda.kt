/*
 * Handles the outcome of syncing an audio file to material: a successful result is only logged,
 * while a failed one shows its message to the user as a long toast.
 */
package com.obnevio.calrazo.ui.detail

import android.widget.Toast
import com.evernote.util.ToastUtils
import com.obnevio.calrazo.bean.SyncToMaterialResult
import logging3.Timber as Logger
import java.util.Objects

internal class SyncToMaterialLambda(private val fragment: CalraZoDeviceDetailFragment)
    : Function1<SyncToMaterialResult, Unit> {
    override fun invoke(result: SyncToMaterialResult) {
        // result.result is the success flag, and message is read only on failure.
        if (result.result) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_PIN] - sync audio file to material")
            }
            Objects.requireNonNull(fragment)
        } else {
            ToastUtils.show(" ${result.message}", Toast.LENGTH_LONG)
        }
    }
}
