package app.notes.search

import r.a.k0.j_2

class AnyGuidMatcher(
    private val mode: Int?,
    private val guids: List<String>
) : j_2<List<String>, Boolean> {

    /**
     * True when at least one guid is listed; empty guids give false.
     */
    override fun apply(velviTraGuids: List<String>): Boolean {
        return guids.any { velviTraGuids.contains(it) }
    }
}
