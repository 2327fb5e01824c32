/*
 * Pairs a nullable outcome flag with an optional new book id.
 */
package sync

data class CyriLinExcerptHandleResult(
    val result: Boolean?,
    val newBookId: String? = null
)
