package com.obnevio.discoveryinxiang.viewmodel

/**
 * State of a channel request: NORMAL before any request (or after a reset), PROCESSING while it
 * runs, then SUCCESS or FAILURE.
 */
enum class ChannelViewModel2 {
    NORMAL,
    PROCESSING,
    SUCCESS,
    FAILURE
}
