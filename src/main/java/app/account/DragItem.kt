package app.account

import android.net.Uri

/**
 * One item of a drag-and-drop onto the note screen: its text, its content uri and the MIME type
 * the clip description gives for it (each null when the clip has none).
 */
class DragItem {
    var text: CharSequence? = null
    var uri: Uri? = null
    var mimeType: String? = null
}
