/*
 * Click callback that records a new-user-gift click, tagged as outline when the fragment is in
 * outline mode and as editor otherwise.
 */
package com.obnevio.mindmap

import com.evernote.client.tracker.Tracker

internal class NewUserGiftClickAction(private val fragment: MindMapFragment) :
    () -> Unit {
    override fun invoke() {
        if (fragment.isOutlineMode) {
            Tracker.trackEvent("mindmap_outline", "newuser_gift", "click", null)
        } else {
            Tracker.trackEvent("mindmap_editor", "newuser_gift", "click", null)
        }
    }
}
