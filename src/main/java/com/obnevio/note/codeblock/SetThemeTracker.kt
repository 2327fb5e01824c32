/*
 * Stateless singleton that sets a tracking builder's label to the theme-setting event.
 */
package com.obnevio.note.codeblock

internal object SetThemeTracker : (CodeBlockTrackHelper.SimpleTrackParam.SimpleTrackParamBuilder) -> Unit {

    override fun invoke(builder: CodeBlockTrackHelper.SimpleTrackParam.SimpleTrackParamBuilder) {
        builder.label = ("set_theme")
    }
}
