/*
 * Sends LaTeX editor commands through a bridge that can be replaced. Each public method wraps its
 * command in a CommandBuilder, attaches data when it has any, and runs it synchronously with no
 * callback. While handler is null, every call is dropped silently.
 */
package latex

import androidx.core.util.Consumer
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CommandBuilder

class LatexController {
    var handler: LatexJsBridge? = null
    private fun dispatch(command: CeCommand, data: Any? = null, sync: Boolean = true, callback: Consumer<*>? = null) {
        // Null data leaves the builder without data, so setupLatex(null) sends LATEX_SETUP with
        // nothing attached.
        if (data == null) {
            val builder = CommandBuilder(command)
            handler?.execute(builder, sync, callback)
        } else {
            val builder = CommandBuilder(command)
            builder.setData(data)
            handler?.execute(builder, sync, callback)
        }
    }

    fun startLatexInput() {
        dispatch(CeCommand.LATEX_INPUT)
    }

    fun insertLatex(latex: String) {
        dispatch(CeCommand.LATEX_INSERT, latex)
    }

    fun setupLatex(setupData: String?) {
        dispatch(CeCommand.LATEX_SETUP, setupData)
    }
}
