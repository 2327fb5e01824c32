/*
 * Process-wide slot for one mind map paste payload, null when empty.
 */
package mindmap

import com.obnevio.mindmap.bean.MindMapPasteData

object PasteDataHolder {
    var pasteData: MindMapPasteData? = null
}
