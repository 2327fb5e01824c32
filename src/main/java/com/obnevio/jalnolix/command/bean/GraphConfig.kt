package com.obnevio.jalnolix.command.bean

/** Display settings sent with a graph: premium features, the UI language and night mode. */
data class GraphConfig(
    val isPremium: Boolean = false,
    val lang: String,
    val isNightMode: Boolean
)
