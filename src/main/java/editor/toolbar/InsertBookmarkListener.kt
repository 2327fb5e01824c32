/*
 * Toolbar click handler that records the tracking key insert_block_bookmark and invokes block with
 * null. It then opens the bookmark/video dialog, using the view's context and the same command
 * dispatcher.
 */
package editor.toolbar

import android.view.View
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import com.obnevio.peltelio.views.WebBookmarkVideoDialog

internal class InsertBookmarkListener(
    val trackDataCallback: (String) -> Unit,
    val block: (Any?) -> Unit,
    val view: View,
    val commandDispatcher: CeCommandDispatcher) : View.OnClickListener {

    override fun onClick(v: View?) {
        trackDataCallback.invoke("insert_block_bookmark")
        block.invoke(null)
        val dialog = WebBookmarkVideoDialog(view.context, commandDispatcher)
        dialog.show()
    }
}
