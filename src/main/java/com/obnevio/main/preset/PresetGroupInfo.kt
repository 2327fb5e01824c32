/*
 * One preset group: its notes and a weight, kept from shrinking.
 */
package com.obnevio.main.preset

import androidx.annotation.Keep

@Keep
data class PresetGroupInfo(
    val notes:List<String>,
    val weight:Double)
