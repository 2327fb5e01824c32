package com.obnevio.jalnolix.bean

/**
 * A link between two notes as synced from the server and stored in graph_edge. incrementType
 * (SyncAction) tells whether the sync adds, updates or deletes it.
 */
class GraphEdge {
    var fromNodeResourceId: String? = null
    var toNodeResourceId: String? = null
    var weight: Float = 0f
    var edgeType: Int = 0
    var incrementType: Int = 0
}
