package com.obnevio.discoveryinxiang.model

/**
 * Event telling the hub home to show (true) or hide (false) the all-channel page.
 */
data class AllChannel(
    val showAllChannel: Boolean
)
