/*
 * Keeps the first element of every pair, in order and with duplicates, for AnyGuidMatcher to
 * search.
 */
package app.notes.search

import io.reactivex.functions.Function

object GuidExtractor : Function<List<Pair<String, String>>, List<String>> {

    override fun apply(pairs: List<Pair<String, String>>): List<String> {
        return pairs.map { it.first }
    }
}
