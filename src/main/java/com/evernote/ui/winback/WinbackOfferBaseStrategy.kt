/*
 * Holds a discount URL, an optional image URL and a group name.
 */
package com.evernote.ui.winback

import androidx.annotation.Keep

@Keep
data class WinbackOfferBaseStrategy(
    val discountUrl: String,
    val discountImageUrl: String?,
    val groupName: String
)
