/*
 * Pairs the two notebook kinds with integer codes 0 and 1.
 */
package app.types

enum class NotebookType(val value: Int) {
    LINKED_NOTEBOOK(0),
    BUSINESS(1);

    companion object {
        private val lookup = NotebookType.values().associateBy(NotebookType::value)
    }
}
