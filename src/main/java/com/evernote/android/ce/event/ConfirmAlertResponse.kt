/*
 * Answer to a confirmation alert, pairing a correlationId with the ConfirmAlertResult; it can
 * travel in Parcels and in JSON.
 */
package com.evernote.android.ce.event

import android.os.Parcelable
import com.evernote.android.ce.binding.ConfirmAlertResult
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class ConfirmAlertResponse(
    val correlationId: String,
    val result: ConfirmAlertResult,
) : CeEvent(), Parcelable
