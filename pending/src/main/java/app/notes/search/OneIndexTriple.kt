package app.notes.search

import r.a.k0.j_2

class OneIndexTriple(
    private val pair: Pair<String, String>
) : j_2<Pair<String, String>, Triple<String, String, Int>> {
    /**
     * Ignores its argument and always emits the constructor pair with 1.
     */
    override fun apply(it: Pair<String, String>): Triple<String, String, Int> {
        return Triple(
            pair.first,
            pair.second,
            1
        )
    }
}
