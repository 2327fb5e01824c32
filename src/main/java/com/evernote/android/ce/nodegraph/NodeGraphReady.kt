/*
 * Graph event carrying a single Boolean, supportWebGL, read from JSON through a Moshi-generated
 * adapter.
 */
package com.evernote.android.ce.nodegraph

import androidx.annotation.Keep
import app.graph.events.GraphEvent
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class NodeGraphReady(val supportWebGL: Boolean) : GraphEvent()
