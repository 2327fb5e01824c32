package com.obnevio.jalnolix.command.bean

/**
 * A graph as the graph web page draws it (sent as JSON): its kind, its display config, the
 * nodes and edges, and the note the graph is centred on when it has one.
 */
class GraphCommandBean {
    var graphType: String? = null
    var graphConfig: GraphConfig? = null
    var nodes: List<GraphCommandNode>? = null
    var edges: MutableList<GraphCommandEdge>? = null
    var currentNodeGuid: String? = null
    var currentNodeTitle: String? = null
    var currentNodeInternalUrl: String? = null
}
