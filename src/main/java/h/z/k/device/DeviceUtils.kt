@file:JvmName("DeviceUtils")

package h.z.k.device

import android.content.Context
import com.evernote.ui.helper.DisplayUtils as DeviceUtil
import com.evernote.util.ViewUtil2
import com.obnevio.utils.FoldScreenUtils

/**
 * Both checks must pass; the device model check runs first and short-circuits.
 */
fun isFeatureEnabled(context: Context): Boolean {
    return isAvailableOnDevice() && ViewUtil2.isLandscape(context)
}

/** A tablet (smallest side 600 dp or more) or a foldable. */
fun isAvailableOnDevice(): Boolean {
    return DeviceUtil.isTablet() || FoldScreenUtils.isFoldDevice()
}
