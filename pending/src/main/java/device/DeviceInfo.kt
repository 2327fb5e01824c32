package device

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.evernote.Evernote

/**
 * What the app tells its servers about the device: the user agent of its API requests and the
 * device id that DeviceIdManager stored.
 * Waits on com.evernote.Evernote (getAppContext).
 */
object DeviceInfo {

    /** "<package>/<version> (Android <release>; <maker> <model>)". */
    @JvmStatic
    fun getUserAgent(): String {
        val context: Context? = Evernote.getAppContext()
        val packageName = context?.packageName ?: "com.obnevio"
        val version = try {
            context?.packageManager?.getPackageInfo(packageName, 0)?.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } ?: "unknown"
        return "$packageName/$version (Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER} ${Build.MODEL})"
    }

    /** The id DeviceIdManager last stored, or "" before it has one. */
    @JvmStatic
    fun getDeviceId(): String {
        val context = Evernote.getAppContext() ?: return ""
        return context.getSharedPreferences("obnevio_device_id", Context.MODE_PRIVATE)
            .getString("device_id", "") ?: ""
    }
}
