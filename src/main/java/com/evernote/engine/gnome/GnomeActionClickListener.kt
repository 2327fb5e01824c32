/*
 * Routes a view click to one of several fixed actions, chosen by the integer kind given at
 * construction and applied to the untyped target. Each kind expects a specific target type and
 * casts to it, so a mismatched pair fails with a ClassCastException when the view is clicked, not
 * at construction.
 */
package com.evernote.engine.gnome

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.obnevio.cyrilin.home.fragment.CyriLinHomeFragment
import com.obnevio.cyrilin.note.dialog.PaperMiniShareDialog
import com.obnevio.everscan.ui.StartScanActivity
import com.obnevio.jalnolix.ui.GraphMoreFunctionIntroductionActivity
import com.obnevio.privatelock.ui.activity.PLSettingActivity
import com.obnevio.peltelio.ai.view.AiComposer
import com.obnevio.peltelio.views.FormulaInputDialog
import com.obnevio.peltelio.views.SmartTableAlignView
import com.obnevio.task.task.RepeatCheckActivity

class GnomeActionClickListener(
        val target: Any,
        val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            // Kind 0 runs the target as a no-argument function; GnomeStateDisplay passes its retry
            // callback this way.
            0 -> (target as () -> Unit).invoke()
            1 -> (target as CyriLinHomeFragment).onGuideClick(v)
            2 -> PaperMiniShareDialog.handleClick(target as PaperMiniShareDialog, v)
            3 -> (target as AlertDialog).dismiss()
            4 -> StartScanActivity.onStartScanClick(target as StartScanActivity, v)
            5 -> (target as GraphMoreFunctionIntroductionActivity).finish()
            6 -> (target as PLSettingActivity).finish()
            7 -> AiComposer.onPaywallCloseClick(target as AiComposer, v)
            8 -> (target as FormulaInputDialog).dismiss()
            9 -> SmartTableAlignView.alignLeft(target as SmartTableAlignView,v)
            else -> RepeatCheckActivity.handleClick(target as RepeatCheckActivity,v)
        }
    }
}
