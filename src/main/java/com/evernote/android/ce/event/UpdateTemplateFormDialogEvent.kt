/*
 * Event that describes a form dialog: a modal flag, title text and icon, an array of form
 * elements, button labels, a correlation id and a version. Data classes compare array properties
 * by reference. To avoid that, equals and hashCode are overridden so that formElements is compared
 * by content.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.FormDialogElement
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UpdateTemplateFormDialogEvent(
    val isModal: Boolean,
    val titleText: String,
    val titleIcon: String,
    val formElements: Array<FormDialogElement>,
    val submitText: String,
    val cancelText: String,
    val correlationId: String,
    val version: String
) : CeEvent() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UpdateTemplateFormDialogEvent) return false

        if (isModal != other.isModal) return false
        if (titleText != other.titleText) return false
        if (titleIcon != other.titleIcon) return false
        // contentEquals compares the arrays element by element using FormDialogElement's equals.
        // Arrays of different lengths are unequal.
        if (!formElements.contentEquals(other.formElements)) return false
        if (submitText != other.submitText) return false
        if (cancelText != other.cancelText) return false
        if (correlationId != other.correlationId) return false
        if (version != other.version) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the fields in the same order as equals with the usual 31 multiplier.
        // contentHashCode lets arrays with equal content hash alike, which keeps hashCode
        // consistent with equals.
        var result = isModal.hashCode()
        result = 31 * result + titleText.hashCode()
        result = 31 * result + titleIcon.hashCode()
        result = 31 * result + formElements.contentHashCode()
        result = 31 * result + submitText.hashCode()
        result = 31 * result + cancelText.hashCode()
        result = 31 * result + correlationId.hashCode()
        result = 31 * result + version.hashCode()
        return result
    }
}
