package com.obnevio.everheadset.floatwindow

import android.os.Build

/**
 * Device checks for the ROMs that handle floating windows (and, with them, biometric and keyboard
 * quirks) their own way. Manufacturer and brand are compared without case.
 */
object FloatWindowUtils {

    /** Makers whose ROMs manage floating windows and permissions with their own security apps. */
    private val SPECIAL_MAKERS = setOf("xiaomi", "redmi", "huawei", "honor", "oppo", "realme", "oneplus", "vivo", "meizu")

    private fun isMaker(vararg names: String): Boolean {
        val maker = Build.MANUFACTURER.orEmpty()
        val brand = Build.BRAND.orEmpty()
        return names.any { maker.equals(it, ignoreCase = true) || brand.equals(it, ignoreCase = true) }
    }

    @JvmStatic
    fun isVivo(): Boolean = isMaker("vivo")

    /** A device of one of [SPECIAL_MAKERS]. */
    @JvmStatic
    fun isSpecialDevice(): Boolean = isMaker(*SPECIAL_MAKERS.toTypedArray())
}
