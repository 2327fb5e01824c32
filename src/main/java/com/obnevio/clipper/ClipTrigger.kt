package com.obnevio.clipper

/**
 * enum class of clip trigger used to trigger the web clipper.
 */
enum class ClipTrigger(val value: String) {
    MANUAL("manual"),
    /**
     * PASTE also clears the clipboard and the ClipboardChecker state after launching.
     */
    PASTE("paste")
}
