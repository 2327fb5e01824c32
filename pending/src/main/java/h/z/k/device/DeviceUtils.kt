@file:JvmName("DeviceUtils")

package h.z.k.device

import android.content.Context
import com.evernote.util.DeviceUtil

/**
 * Both checks must pass; the device model check runs first and short-circuits.
 */
fun isFeatureEnabled(context: Context): Boolean {
    return isAvailableOnDevice() && n.a.a.a.b(context)
}

fun isAvailableOnDevice(): Boolean {
    return DeviceUtil.matchesPrimaryModel() || DeviceUtil.matchesSecondaryModel()
}
