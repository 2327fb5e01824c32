/*
 * Graph event holding category, action and label strings, decoded from JSON by a Moshi-generated
 * adapter.
 */
package com.evernote.android.ce.nodegraph

import androidx.annotation.Keep
import app.graph.events.GraphEvent
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class GAtrackAnalytics(var category: String, var action: String, var label: String) : GraphEvent()
