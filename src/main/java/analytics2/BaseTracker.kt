package analytics2

import android.provider.Settings
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils

/**
 * The device ids that the launch event reports: the Android id, and the same id as the app's
 * "crypt" form elsewhere (the lower-case hex MD5, as PCodeManager compares its hashed ids).
 */
object BaseTracker {

    /** The device's Android id, or "" when the system has none. */
    @JvmStatic
    fun getAndroidId(): String =
        Settings.Secure.getString(Evernote.getAppContext().contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** The hex MD5 of [getAndroidId], or "" when there is no id. */
    @JvmStatic
    fun getEncryptedAndroidId(): String {
        val androidId = getAndroidId()
        return if (androidId.isEmpty()) "" else DisplayUtils.md5(androidId)
    }
}
