package app.account

import android.content.ClipDescription
import android.net.Uri
import android.view.DragEvent
import android.view.View

/**
 * Lets a view take drag-and-drop: a drag is accepted when it carries one of the given MIME types
 * (any drag when none are given), and a drop hands its items to the listener.
 */
object DragDropHelper {

    /** One dropped item: its text, its content uri and the MIME type the clip gives for it. */
    class DropItem(@JvmField val text: CharSequence?, @JvmField val uri: Uri?, @JvmField val mimeType: String?) {
        override fun toString(): String = "DropItem(text=$text, uri=$uri, mimeType=$mimeType)"
    }

    @JvmStatic
    fun register(view: View, listener: DropListener, vararg mimeTypes: String) {
        view.setOnDragListener { _, event ->
            when (event.action) {
                DragEvent.ACTION_DRAG_STARTED -> accepts(event.clipDescription, mimeTypes)
                DragEvent.ACTION_DROP -> listener.onDrop(dropItems(event))
                else -> true
            }
        }
    }

    private fun accepts(description: ClipDescription?, mimeTypes: Array<out String>): Boolean {
        if (mimeTypes.isEmpty()) {
            return true
        }
        return description != null && mimeTypes.any { description.hasMimeType(it) }
    }

    private fun dropItems(event: DragEvent): List<DropItem> {
        val clipData = event.clipData ?: return emptyList()
        val description = event.clipDescription
        val items = ArrayList<DropItem>()
        for (i in 0 until clipData.itemCount) {
            val item = clipData.getItemAt(i) ?: continue
            // The description may list fewer MIME types than there are items: the rest have none.
            val mimeType = if (description != null && i < description.mimeTypeCount) description.getMimeType(i) else null
            items.add(DropItem(item.text, item.uri, mimeType))
        }
        return items
    }
}
