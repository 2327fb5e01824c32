/*
 * Runs one deferred action picked by the action code, casting the untyped target to the type that
 * code expects. A mismatched pair throws ClassCastException when run.
 */
package com.evernote.android.multishotcamera.magic.fragment

import com.obnevio.main.activity.MainActivity
import com.obnevio.peltelio.views.InsertLatexDialog

/**
 * Shared runnable; [actionId] selects what [target] is and which action runs.
 */
class FragmentActionRunnable(val target: Any, val actionId: Int) : Runnable {
    override fun run() {
        // Codes are not checked. Any value other than 0 or 1 is treated as the LaTeX dialog case.
        when(actionId) {
            0 -> BaseScanFragment.startScanIfVisible(target as BaseScanFragment)
            1 -> with(target as MainActivity) {
                checkEverBudsPermissions()
            }
            else -> InsertLatexDialog.adjustWebViewHeight(target as InsertLatexDialog)
        }

    }
}
