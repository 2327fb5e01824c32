/*
 * Routes each observed value by kind: 0 calls a plain lambda, 1 passes a Long to the CyriLin
 * setting screen's pause-time handler, 2 invalidates the library materials, and any other kind
 * treats the value as the private-lock verification result. The action must have the type that
 * kind expects, since it is only cast when a value arrives.
 */
package com.obnevio.ai.talk

import androidx.lifecycle.Observer
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.cyrilin.setting.CyriLinSettingActivity
import com.obnevio.library.viewmodel.LibraryViewModel
import com.obnevio.privatelock.ui.activity.AddNoteBookLockActivity

/**
 * Observer shared by several screens; [kind] picks the callback that receives the new value.
 */
class ActionObserver(val action: Any?, val kind: Int) : Observer<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                val block = action as (Any?) -> Unit
                block(value)
            }
            1 -> CyriLinSettingActivity.onPauseTimeChanged(
                action as CyriLinSettingActivity, value as Long?
            )
            2 -> {
                val viewModel = action as LibraryViewModel
                // Kind 2 ignores the value; any change triggers the invalidation.
                viewModel.invalidateMaterials()
            }
            else -> {
                val activity = action as AddNoteBookLockActivity
                // Only an exact true finishes the activity, and false or null shows the failure
                // toast.
                if ((value as Boolean?) == true) {
                    activity.finish()
                } else {
                    ToastUtils.show(R.string.private_lock_verification_failed)
                }
            }
        }
    }
}
