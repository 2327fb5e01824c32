/*
 * Reports whether any caller guid appears in the list it is applied to; an empty caller list gives
 * false.
 */
package app.notes.search

import io.reactivex.functions.Function

class AnyGuidMatcher(
    private val mode: Int?,
    private val guids: List<String>
) : Function<List<String>, Boolean> {

    override fun apply(velviTraGuids: List<String>): Boolean {
        return guids.any { velviTraGuids.contains(it) }
    }
}
