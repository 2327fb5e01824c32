package com.obnevio.note.codeblock

/** Applies the line-number setting once the editor reports success (a positive result). */
class ShowLineToggleListener internal constructor(
    private val dialog: CodeBlockMenuDialog,
    private val showLine: Boolean,
) : (Any) -> Unit {

    override fun invoke(res: Any) {
        if ((res as Number).toInt() > 0) {
            // With a null state, the switch still follows a positive result.
            dialog.event.state?.showLine = showLine
            dialog.setSwitchIcon(dialog.showLineSwitch, showLine)
        }
    }
}
