/*
 * Wraps an optional discount strategy; @Keep protects it from code shrinking.
 */
package com.evernote.ui.winback

import androidx.annotation.Keep

@Keep
data class WinbackOfferDiscountInfo(val discountInfo: WinbackOfferBaseStrategy?)
