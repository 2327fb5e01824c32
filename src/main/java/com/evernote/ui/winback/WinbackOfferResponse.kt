/*
 * The top-level wrapper, whose discount info result may be null.
 */
package com.evernote.ui.winback

import androidx.annotation.Keep

@Keep
data class WinbackOfferResponse(val result: WinbackOfferDiscountInfo?)
