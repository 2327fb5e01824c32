/*
 * Copies each given entry into a map the caller owns, replacing any value already stored under
 * that key.
 */
package app.notes.search

class EntryCollector(
    private val normalGuidsMap: MutableMap<Int, String>
) : Function1<Map.Entry<Int, String>, Unit> {

    override fun invoke(entry: Map.Entry<Int, String>) {
        normalGuidsMap[entry.key] = entry.value
    }
}
