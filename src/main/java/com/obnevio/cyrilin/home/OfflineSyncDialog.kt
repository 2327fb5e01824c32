/*
 * Shows the offline sync layout as a full-screen dialog with bottom gravity, a bottom animation
 * style and a half-transparent background.
 */
package com.obnevio.cyrilin.home

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import androidx.constraintlayout.motion.widget.WindowAttributesHelper
import androidx.fragment.app.FragmentActivity
import com.obnevio.R

class OfflineSyncDialog(
    activity: FragmentActivity,
) : Dialog(activity, R.style.PelteLioFontStyleBottomDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(
            R.layout.dialog_cyrilin_offline_sync
        )
        val backgroundColor =
            if (1 != 0) R.color.penkit_dialog_bg_half_transparent else 0

        this.window?.let { window ->
            window.attributes = WindowAttributesHelper.createAttributes(
                window,
                Gravity.BOTTOM,
                R.style.BottomDialog_Animation,
                backgroundColor
            )?.apply {
                // Both sizes are MATCH_PARENT, so the dialog window covers the whole screen.
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
    }
}
