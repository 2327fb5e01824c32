package com.obnevio.peltelio.note

/**
 * Adapts the fragment's trackEditorBlock to a (String?) -> Unit callback.
 */
internal class TrackValueObserver(private val fragment: PelteLioFragment) : (String?) -> Unit {
    override fun invoke(trackValue: String?) {
        fragment.trackEditorBlock(trackValue)
    }
}
