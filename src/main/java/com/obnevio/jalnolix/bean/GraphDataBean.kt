package com.obnevio.jalnolix.bean

/**
 * One batch of the graph sync: whether the user authorised the graph and may see it, the changed
 * tags, nodes and edges, and where the next batch starts (lastSync, hasMore).
 */
class GraphDataBean {
    var isUserAuthorized: Boolean = false
    var show: Boolean = false
    var lastSync: String? = null
    var hasMore: Boolean = false
    var tags: List<NodeTag> = emptyList()
    var nodes: List<GraphNode> = emptyList()
    var edges: List<GraphEdge> = emptyList()
}
