/*
 * Sets a tracking builder's label to the show or hide line-numbers click, chosen by the flag fixed
 * at construction.
 */
package com.obnevio.note.codeblock

internal class ShowLineClickTracker(
    private val showLine: Boolean,
) : (CodeBlockTrackHelper.SimpleTrackParam.SimpleTrackParamBuilder) -> Unit {

    override fun invoke(builder: CodeBlockTrackHelper.SimpleTrackParam.SimpleTrackParamBuilder) {
        builder.label = (
            if (showLine) "click_show_line_numbers"
            else "click_hide_line_numbers"
        )
    }
}
