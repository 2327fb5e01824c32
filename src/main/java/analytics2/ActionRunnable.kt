/*
 * Wraps one deferred action as a Runnable: the constructor stores a target object and an integer
 * type, and run() casts the target to the class that type expects and calls one handler on it.
 * Types 0 to 4 each have their own branch. Type 5 and every other value fall to the
 * settings-launch branch. A null target, or one that does not match its type, makes the cast throw
 * when run() executes.
 */
package analytics2

import app.bluetooth2.BleScanner
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.R
import com.obnevio.calrazo.ui.upgrade.CalraZoUpgradeCenterFragment
import com.obnevio.calrazo.ui.upgrade.CalraZoUpgradeCloseListener
import com.obnevio.library.MyLibraryFragment
import com.obnevio.main.activity.MainActivity
import com.obnevio.task.calendar.SavePowerDescActivity

class ActionRunnable(@JvmField val target: Any?, @JvmField val type: Int) : Runnable {

    companion object {
        const val TYPE_SESSION_TIMEOUT = 0
        const val TYPE_SCAN_TIMEOUT = 1
        const val TYPE_BLE_ERROR = 2
        const val TYPE_AUTO_IMPORT = 3
        const val TYPE_CHECK_TAB = 4
        const val TYPE_LAUNCH_SETTINGS = 5
    }

    override fun run() {
        when (type) {
            TYPE_SESSION_TIMEOUT -> SessionTracker.onTimeout(target as SessionTracker)
            TYPE_SCAN_TIMEOUT -> BleScanner.onScanTimeout(target as BleScanner)
            TYPE_BLE_ERROR -> {
                val activity =
                    (target as CalraZoUpgradeCenterFragment).requireActivity()
                ENAlertDialogBuilder(activity)
                    .setCancelable(true)
                    .setMessage(R.string.calrazo_ble_error)
                    .setPositiveButton(
                        R.string.calrazo_confirm,
                        CalraZoUpgradeCloseListener.INSTANCE
                    ).show()
            }

            TYPE_AUTO_IMPORT -> MyLibraryFragment.stopAndImportRecording(target as MyLibraryFragment)
            TYPE_CHECK_TAB -> {
                val mTabWidget =
                    (target as MainActivity).mMainTabView
                        ?: throw UninitializedPropertyAccessException("lateinit property mMainTabView has not been initialized")
                mTabWidget.syncTemplateTabLabel()
            }

            else -> {
                SavePowerDescActivity.launchSettingsIfVisible(target as SavePowerDescActivity)
            }
        }
    }
}
