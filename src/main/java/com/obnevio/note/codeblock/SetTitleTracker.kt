/*
 * Stateless singleton that labels the tracked event as a title change; saveTitle passes it to
 * CodeBlockTrackHelper.track.
 */
package com.obnevio.note.codeblock

internal object SetTitleTracker : (CodeBlockTrackHelper.SimpleTrackParam.SimpleTrackParamBuilder) -> Unit {

    override fun invoke(builder: CodeBlockTrackHelper.SimpleTrackParam.SimpleTrackParamBuilder) {
        builder.label = ("set_title")
    }
}
