/*
 * Single-method interface that builds the matcher list around one connection.
 */
package app.input.match

import com.evernote.android.ce.input.ImeConnection

fun interface MatcherSource {
    fun createMatchers(contentHolder: ImeConnection): List<EventMatcher>
}
