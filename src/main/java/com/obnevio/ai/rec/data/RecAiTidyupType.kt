/*
 * Holds one tidy-up option: string and icon resource ids plus its parameter value; toString prints
 * only paramValue.
 */
package com.obnevio.ai.rec.data

import androidx.annotation.Keep

@Keep
data class RecAiTidyupType(val nameRes: Int, val iconRes: Int = 0, val paramValue: String) {

    override fun toString(): String {
        return "RecAiTidyupType(paramValue='$paramValue')"
    }
}
