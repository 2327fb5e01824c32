/*
 * Holds four preset groups A to D, maps a group back to its letter, and reports a winner when any
 * weight is exactly 1.0.
 */
package com.obnevio.main.preset

import androidx.annotation.Keep

@Keep
data class PresetGroups(
    val A:PresetGroupInfo,
    val B:PresetGroupInfo,
    val C:PresetGroupInfo,
    val D:PresetGroupInfo) {

    fun getGroupName(groupInfo: PresetGroupInfo): String {
        // Matching uses data-class equality, so equal groups resolve to the first letter, and no
        // match gives "A".
        return when(groupInfo) {
            A -> "A"
            B -> "B"
            C -> "C"
            D -> "D"
            else -> "A"
        }
    }

    fun hasWinner(): Boolean {
        return A.weight == 1.0 || B.weight == 1.0 || C.weight == 1.0 || D.weight == 1.0
    }
}
