/*
 * Fills a track-parameter builder by setting its label to "copy_code".
 */
package com.obnevio.note.codeblock

object CopyCodeTrackLambda : (CodeBlockTrackHelper.SimpleTrackParam.SimpleTrackParamBuilder) -> Unit {
    override fun invoke(p1: CodeBlockTrackHelper.SimpleTrackParam.SimpleTrackParamBuilder) {
        p1.label = "copy_code"
    }
}
