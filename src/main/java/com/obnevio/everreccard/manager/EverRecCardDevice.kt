/*
 * Holds a card's name, address and product type; two devices are equal when all three match.
 */
package com.obnevio.everreccard.manager

import androidx.annotation.Keep

@Keep
data class EverRecCardDevice(
    val name: String,
    val address: String,
    val productType: String
)
