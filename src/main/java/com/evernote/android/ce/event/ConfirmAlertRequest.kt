/*
 * Request for a confirmation alert with title, body and button texts; confirmType falls back to
 * NORMAL, and ConfirmAlertResponse carries the same correlationId field.
 */
package com.evernote.android.ce.event

import android.os.Parcelable
import com.evernote.android.ce.binding.ConfirmAlertType
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class ConfirmAlertRequest(
    val correlationId: String,
    val titleText: String,
    val bodyText: String,
    val confirmText: String,
    val confirmType: ConfirmAlertType = ConfirmAlertType.NORMAL,
    val cancelText: String,
) : CeEvent(), Parcelable
