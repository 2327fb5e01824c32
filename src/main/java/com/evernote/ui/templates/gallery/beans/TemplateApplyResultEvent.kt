/*
 * Serializable event reporting whether a template apply succeeded, with an optional result.
 */
package com.evernote.ui.templates.gallery.beans

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class TemplateApplyResultEvent(
    val success: Boolean,
    val templateApplyResult: TemplateApplyResult?
) : Serializable
