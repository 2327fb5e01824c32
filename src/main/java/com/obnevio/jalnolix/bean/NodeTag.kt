package com.obnevio.jalnolix.bean

/** A tag of graph nodes as synced from the server and stored in node_tag. */
class NodeTag {
    var tagId: String? = null
    var tagName: String? = null
}
