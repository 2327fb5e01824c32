/*
 * One group's weight, which LocalAbTest parses with Gson from the config JSON.
 */
package com.obnevio.abtest

import androidx.annotation.Keep

@Keep
data class WeightInfo(val weight: Double)
