/*
 * Data-class event with four required strings (category, action, label and event) that compares by
 * value.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SuperTemplateAnalytic(val category: String, val action: String, val label: String, val event: String) : CeEvent()
