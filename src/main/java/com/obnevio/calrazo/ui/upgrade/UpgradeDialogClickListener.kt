/*
 * Routes a dialog click by kind: 0 forwards the dialog and button to the upgrade center fragment,
 * and any other kind dismisses the target ErrorProgressDialog. The target must have the type its
 * kind expects, or the cast throws.
 */
package com.obnevio.calrazo.ui.upgrade

import android.content.DialogInterface
import app.ui.dialog.ErrorProgressDialog

class UpgradeDialogClickListener(private val target: Any, private val kind: Int) : DialogInterface.OnClickListener
{
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                CalraZoUpgradeCenterFragment.onDialogButtonClick(target as CalraZoUpgradeCenterFragment, dialog, which)
            }
            else -> {
                (target as ErrorProgressDialog).dismiss()
            }
        }
    }

}
