package com.obnevio.jalnolix.bean

/**
 * A note of the graph as synced from the server and stored in graph_node, with its tag ids.
 * incrementType (SyncAction) tells whether the sync adds, updates or deletes it; the title and
 * in-app URL are filled when linked notes are read back for display.
 */
class GraphNode {
    var noteGuid: String? = null
    var nodeType: Int = 0
    var nodeTagId: List<String>? = null
    var incrementType: Int = 0
    var noteTitle: String? = null
    var nodeInternalUrl: String? = null
}
