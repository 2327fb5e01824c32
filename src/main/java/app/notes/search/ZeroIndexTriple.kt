/*
 * Appends 0 to a pair, marking notebook info that NotebookInfoLookup took from querySpaceInfo.
 */
package app.notes.search

import io.reactivex.functions.Function

object ZeroIndexTriple : Function<Pair<String, String>, Triple<String, String, Int>> {

    override fun apply(spaceInfo: Pair<String, String>): Triple<String, String, Int> {
        return Triple(spaceInfo.first, spaceInfo.second, 0)
    }
}
