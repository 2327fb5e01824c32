/*
 * Gives each search kind a fixed integer code; lookup maps codes back to kinds.
 */
package app.search

enum class SearchType(val value: Int) {
    SEARCH(0), RELATED_NOTES(1), TYPE_AHEAD(2), CONTEXT_SEARCH(3),
    CONTEXT_NOTEBOOK_SEARCH(4), CONTEXT_TAG_SEARCH(5);

    companion object {
        private val lookup = SearchType.values().associateBy(SearchType::value)
    }
}
