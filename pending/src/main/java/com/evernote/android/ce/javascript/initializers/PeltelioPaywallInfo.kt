package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep
import se.a_2

@Keep
data class PeltelioPaywallInfo(

        @a_2("limit")
        val limit: List<PeltelioPaywallData>,

        @a_2("highestServiceLevel")
        val highestServiceLevel: Int,

        @a_2("freetrialStatus")
        val freetrialStatus: Int
)
