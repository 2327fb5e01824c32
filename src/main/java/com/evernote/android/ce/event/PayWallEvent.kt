/*
 * Event holding paywall details: only templateId and productCode are non-null, and the other nine
 * fields are nullable.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PayWallEvent(
    val templateId: Int,
    val purchaseUrl: String?,
    val purchaseType: Int?,
    val offer: String?,
    val serviceLevel: String?,
    val price: Int?,
    val formattedUnit: String?,
    val unit: String?,
    val from: String?,
    val productCode: String,
    val title: String?,
) : CeEvent()
