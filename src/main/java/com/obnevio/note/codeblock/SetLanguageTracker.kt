/*
 * Builder lambda for CodeBlockTrackHelper.track that sets the event label to "set_language".
 */
package com.obnevio.note.codeblock

object SetLanguageTracker : (CodeBlockTrackHelper.SimpleTrackParam.SimpleTrackParamBuilder) -> Unit {
    override fun invoke(param: CodeBlockTrackHelper.SimpleTrackParam.SimpleTrackParamBuilder) {
        param.label = "set_language"
    }
}
