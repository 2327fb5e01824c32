package device

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.evernote.Evernote
import okhttp3.Interceptor
import okhttp3.Response

/**
 * What the app tells its servers about the device: the user agent of its API requests and the
 * device id that DeviceIdManager stored. As an interceptor it sends the user agent on each request.
 * Waits on com.evernote.Evernote (getAppContext).
 */
class DeviceInfo : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("User-Agent", getUserAgent()).build())

    companion object {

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
}
