package com.obnevio.jalnolix.command.bean

/** One note of a graph: its guid, title, in-app note URL, notebook and tags. */
data class GraphCommandNode(
    val nodeGuid: String?,
    val nodeTitle: String?,
    val nodeInternalUrl: String?,
    val noteBookeId: String?,
    val nodeTags: List<GraphCommandTag>
)
