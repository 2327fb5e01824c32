package app.notes.search

import r.a.k0.j_2

/**
 * Index 0 marks info taken from the space, not a notebook.
 */
object ZeroIndexTriple : j_2<Pair<String, String>, Triple<String, String, Int>> {

    override fun apply(spaceInfo: Pair<String, String>): Triple<String, String, Int> {
        return Triple(spaceInfo.first, spaceInfo.second, 0)
    }
}
