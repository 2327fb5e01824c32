package com.obnevio.jalnolix.command.bean

/** A tag shown on graph nodes. */
data class GraphCommandTag(
    val tagId: String?,
    val tagName: String?
)
