package scan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager

/**
 * What the scanner needs from the app: the scan screen's intent, the new note made from a scan,
 * the tier carousel and the scan paywall.
 */
interface ScanEntryPoint {

    fun createScanIntent(context: Context): Intent

    fun isScanAvailable(): Boolean

    fun startNewNote(activity: Activity, bundle: Bundle?)

    fun startTierCarousel(activity: Activity, trackingId: String)

    fun showScanPaywall(activity: Activity, fragmentManager: FragmentManager, showSource: String,
                        payWallDialogSource: String, z: Boolean)

    /**
     * Implemented by the application, which hands out the app's entry point.
     */
    interface Provider {
        fun getScanLauncher(): ScanEntryPoint
    }

    companion object {
        /**
         * The entry point of the application that [context] belongs to.
         */
        @JvmStatic
        fun getInstance(context: Context): ScanEntryPoint =
                (context.applicationContext as Provider).getScanLauncher()
    }
}
