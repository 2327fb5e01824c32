package com.obnevio.note.codeblock

/** Applies the line-wrap setting once the editor reports success (a positive result). */
class LineWrapToggleListener internal constructor(
    private val dialog: CodeBlockMenuDialog,
    private val lineWrap: Boolean,
) : (Any) -> Unit {

    override fun invoke(res: Any) {
        // Throws if the result is not a Number; zero or negative changes nothing.
        if ((res as Number).toInt() > 0) {
            dialog.event.state?.lineWrap = lineWrap
            dialog.setSwitchIcon(dialog.lineWrapSwitch, lineWrap)
        }
    }
}
