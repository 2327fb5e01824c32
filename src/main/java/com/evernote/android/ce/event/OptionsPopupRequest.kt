/*
 * Describes a request to show an options popup: body text, the choices, a cancel label and an
 * origination rectangle, tied together by a correlation id.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.DimensionsRectangle
import com.evernote.android.ce.binding.OptionsPopupOption
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OptionsPopupRequest(
    val correlationId: String,
    val bodyText: String,
    val options: Array<OptionsPopupOption>,
    val cancelText: String,
    val originationArea: DimensionsRectangle,
    val version: String = "",
): CeEvent() {
    // version is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OptionsPopupRequest) return false

        if (correlationId != other.correlationId) return false
        if (bodyText != other.bodyText) return false
        // Data class equality would compare arrays by reference, so contentEquals compares the
        // options element by element.
        if (!options.contentEquals(other.options)) return false
        if (cancelText != other.cancelText) return false
        if (originationArea != other.originationArea) return false

        return true
    }

    /**
     * Combines the same five fields as equals with the usual 31 multiplier, so requests that
     * differ only in version hash alike.
     */
    override fun hashCode(): Int {
    var result = correlationId.hashCode()
    result = 31 * result + bodyText.hashCode()
    result = 31 * result + options.contentHashCode()
        result = 31 * result + cancelText.hashCode()
    result = 31 * result + originationArea.hashCode()
    return result
    }
}
