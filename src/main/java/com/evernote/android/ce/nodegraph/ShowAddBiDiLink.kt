/*
 * Graph event holding guid, inner URL and title strings for a source and a destination node.
 */
package com.evernote.android.ce.nodegraph

import androidx.annotation.Keep
import app.graph.events.GraphEvent
import com.squareup.moshi.JsonClass
import java.io.Serializable

/**
 * Also Serializable, so it can be stored through Java serialization.
 */
@Keep
@JsonClass(generateAdapter = true)
data class ShowAddBiDiLink(
    val sourceNodeGuid: String,
    val sourceNodeInnerUrl: String,
    val sourceNodeTitle: String,
    val destinationNodeGuid: String,
    val destinationNodeInnerUrl: String,
    val destinationNodeTitle: String
) : GraphEvent(), Serializable
