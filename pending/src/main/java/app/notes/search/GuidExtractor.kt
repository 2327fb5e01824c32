package app.notes.search

import r.a.k0.j_2

/**
 * Keeps each pair's first element in order, duplicates included.
 */
object GuidExtractor : j_2<List<Pair<String, String>>, List<String>> {

    override fun apply(pairs: List<Pair<String, String>>): List<String> {
        return pairs.map { it.first }
    }
}
