/*
 * Sets a tracking builder's label to the line-wrap click event, choosing the on or off label from
 * the flag given at construction.
 */
package com.obnevio.note.codeblock

internal class LineWrapClickTracker(
    private val lineWrap: Boolean,
) : (CodeBlockTrackHelper.SimpleTrackParam.SimpleTrackParamBuilder) -> Unit {

    override fun invoke(builder: CodeBlockTrackHelper.SimpleTrackParam.SimpleTrackParamBuilder) {
        builder.label = (
            if (lineWrap) "click_auto_wrap_on"
            else "click_auto_wrap_off"
        )
    }
}
