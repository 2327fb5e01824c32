/*
 * Toolbar click handler that records insert_block_smarttable, invokes block with null, and asks
 * the dispatcher to insert a six-cell table. Unlike the bookmark listener it holds no View, since
 * it opens no dialog and needs no context. The table size is worked out again on every click.
 */
package editor.toolbar

import android.view.View
import com.evernote.util.TabletUtils
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher

class InsertSmartTableListener(
    val trackDataCallback: (String) -> Unit,
    val block: (Any?) -> Unit,
    val commandDispatcher: CeCommandDispatcher) : View.OnClickListener {

    override fun onClick(v: View?) {
        trackDataCallback.invoke("insert_block_smarttable")
        block.invoke(null)

        // 宽视图插入 2*3的表格大小，窄视图插入3*2的表格大小
        val isWideView = TabletUtils.isTablet()
        val row = if (isWideView) 2 else 3
        val col = if (isWideView) 3 else 2
        // Both layouts give six cells; only the orientation depends on TabletUtils.isTablet().
        commandDispatcher.insertSmartTable(row, col)
    }

}
