/*
 * Opens the image preview activity for a node image, passing the event's href as the imageUrl
 * extra; events that arrive while the fragment is closing are ignored.
 */
package com.obnevio.mindmap

import android.content.Intent
import com.evernote.android.ce.event.NodeImageOpenEvent
import com.obnevio.mindmap.activity.MindMapImagePreviewActivity

internal class NodeImageOpenHandler(private val fragment: MindMapFragment) :
    (NodeImageOpenEvent) -> Unit {
    override fun invoke(it: NodeImageOpenEvent) {
        if (fragment.isClosing) {
            return
        }
        // With no context, for example when the fragment is detached, no preview starts.
        fragment.context?.let { context ->
            val href = it.href
            val previewIntent = Intent(context, MindMapImagePreviewActivity::class.java)
            previewIntent.putExtra("imageUrl", href)
            context.startActivity(previewIntent)
        }
    }
}
