/*
 * Ignores the value it is applied to and returns the constructor pair tagged 1; NotebookInfoLookup
 * passes it the same pair it emits.
 */
package app.notes.search

import io.reactivex.functions.Function

class OneIndexTriple(
    private val pair: Pair<String, String>
) : Function<Pair<String, String>, Triple<String, String, Int>> {
    override fun apply(it: Pair<String, String>): Triple<String, String, Int> {
        return Triple(
            pair.first,
            pair.second,
            1
        )
    }
}
