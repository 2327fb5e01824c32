package com.obnevio.jalnolix.command.bean

/**
 * A link between two notes of a graph, from source to destination, with its weight and type
 * (ItemSource: 0 made by the user, 1 recommended by the system).
 */
data class GraphCommandEdge(
    val sourceNodeGuid: String?,
    val destinationNodeGuid: String?,
    val weight: Float,
    val edgeType: Int
)
