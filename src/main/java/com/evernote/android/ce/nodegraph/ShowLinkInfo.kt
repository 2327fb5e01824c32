/*
 * Graph event with href and type strings; its generated Moshi adapter rejects JSON missing either
 * one.
 */
package com.evernote.android.ce.nodegraph

import androidx.annotation.Keep
import app.graph.events.GraphEvent
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class ShowLinkInfo(var href: String, var type: String) : GraphEvent()
