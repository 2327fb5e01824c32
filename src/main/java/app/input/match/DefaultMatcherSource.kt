/*
 * Supplies the standard matchers in a fixed order, built fresh on each call and all sharing the
 * given connection.
 */
package app.input.match

import com.evernote.android.ce.input.ImeConnection

object DefaultMatcherSource : MatcherSource {
    override fun createMatchers(contentHolder: ImeConnection): List<EventMatcher> = listOf(
        GboardRangeMatcher(contentHolder),
        GboardMatcher(contentHolder),
        TextReplaceMatcher(contentHolder),
        CheetahMatcher(contentHolder),
        GoogleVoiceMatcher(contentHolder)
    )
}
