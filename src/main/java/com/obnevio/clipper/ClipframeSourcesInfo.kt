/*
 * Holds a host together with the src URL of an iframe.
 */
package com.obnevio.clipper

data class ClipframeSourcesInfo(
    val host: String,
    val iFrameSrc: String
)
