/*
 * Graph event carrying one href string, with a Moshi-generated JSON adapter.
 */
package com.evernote.android.ce.nodegraph

import androidx.annotation.Keep
import app.graph.events.GraphEvent
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class OpenLink(var href: String) : GraphEvent()
