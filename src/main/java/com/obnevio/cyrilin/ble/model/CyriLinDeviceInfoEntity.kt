/*
 * Holds one pen's stored settings keyed by its MAC, with defaults so an entity can be built from
 * the MAC alone. The raw integer type is turned into a PenType on read, and an empty name falls
 * back to a resource string chosen by whether the type is the plus model.
 */
package com.obnevio.cyrilin.ble.model

import android.graphics.Color
import app.ble.PenType
import androidx.annotation.Keep
import com.evernote.Evernote
import com.obnevio.R
import java.io.Serializable

@Keep
data class CyriLinDeviceInfoEntity(
    val mac: String = "",
    var name: String = "",
    var otaVersion: String = "",
    var markColors: List<Int> = DEFAULT_COLOR_LIST,
    var leftHandMode: Boolean = false,
    var autoScreenOffTime: Long = 30,
    var awake: Boolean = true,
    var skipPage: Boolean = true,
    var pausedTime: Long = 3,
    var createTime: String = "",
    var type: Int = PenType.EVER_PEN_MARKER.value
) : Serializable {

    val isMarkerPlus: Boolean
        get() = type == PenType.EVER_PEN_MARKER_PLUS.value

    val displayMac: String
        get() = run {
            mac
        }

    /**
     * Unmatched integers, such as a value no PenType carries, give UNKNOWN rather than null.
     */
    val cyriLinType: PenType
        get() {
            return PenType.values().firstOrNull { type == it.value } ?: PenType.UNKNOWN
        }

    /**
     * Only an empty string triggers the fallback; a whitespace-only name is returned as is.
     */
    val nonEmptyName: String get() {
        var targetText = name
        if (targetText.isEmpty()) {
            targetText = getDefaultName(isMarkerPlus)
        }
        return targetText
    }

    companion object {

        /**
         * Every instance built without markColors shares this one list object.
         */
        @JvmField
        val DEFAULT_COLOR_LIST: ArrayList<Int> =
            arrayListOf(
                Color.parseColor("#FFDCEB"),
                Color.parseColor("#FFF199"),
                Color.parseColor("#D4E9FF")
            )

        fun createWithMac(mac: String): CyriLinDeviceInfoEntity {
            return CyriLinDeviceInfoEntity(mac = mac)
        }

        fun getDefaultName(isPlus: Boolean): String {
            return Evernote.getInstance().getString(
                when (isPlus) {
                    true -> R.string.txt_name_default_cyrilin_plus
                    false -> R.string.txt_name_default_cyrilin
                }
            )

        }

        /** The device type shown on the device info screen: the model name of the pen type. */
        fun getDeviceTypeName(type: PenType): String {
            // Any type but the plus model, UNKNOWN included, gets the standard name.
            return getDefaultName(type == PenType.EVER_PEN_MARKER_PLUS)
        }
    }
}
