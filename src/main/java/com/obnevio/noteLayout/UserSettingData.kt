/*
 * Pairs an Int setting type with a nullable String value.
 */
package com.obnevio.noteLayout

import androidx.annotation.Keep

@Keep
data class UserSettingData(val userSettingType: Int, val userSettingValue: String?)
