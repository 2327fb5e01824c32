/*
 * One Runnable class serves four deferred actions, chosen by the action code given at
 * construction. The target is cast to the type that action needs, so a mismatched target throws
 * ClassCastException when run, not when built. Code 0 runs the detail menu's reset confirmation, 1
 * shows an installing dialog, 2 launches the sub-app's main activity, and any other value reveals
 * the floating menu content.
 */
package com.obnevio.calrazo.ui

import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.R
import com.obnevio.calrazo.ui.upgrade.CalraZoUpgradeCenterFragment
import com.obnevio.calrazo.ui.upgrade.CalraZoUpgradeRetryListener
import com.obnevio.task.calendar.FloatingMenuActivity
import app.subapp.router.SubAppLauncher

class CalraZoActionRunnable(private val target: Any, private val action: Int) : Runnable{
    override fun run() {
        when(action) {
            0 -> {
                val menu = target as CalraZoDetailMenu
                CalraZoDetailMenu.onResetConfirmed(menu)
            }
            1 -> {
                val fragment = target as CalraZoUpgradeCenterFragment
                // The dialog is cancelable, and its positive button uses the shared
                // CalraZoUpgradeRetryListener instance.
                ENAlertDialogBuilder(fragment.requireActivity())
                    .setCancelable(true)
                    .setMessage(R.string.calrazo_installing_content)
                    .setPositiveButton(
                        R.string.calrazo_got_it,
                        CalraZoUpgradeRetryListener.INSTANCE
                    )
                    .show()
            }
            2 -> {
                val tag = target as SubAppLauncher
                SubAppLauncher.launchMainActivity(tag)
            }
            else -> {
                val context = target as FloatingMenuActivity
                FloatingMenuActivity.revealFloatingContent(context)
            }
        }
    }
}
