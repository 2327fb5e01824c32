/*
 * Request naming only a book id, with no excerpt id, defaulting to Command83 and normal priority.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

data class DeleteOldestExcerptReq(
    val bookId: String,
    override val command: CommandType = CommandType.Command83,
    override val priority: Priority = Priority.NormalPriority,
) : BleRequest() {
    /**
     * The book id prints in single quotes. Priority is not shown.
     */
    override fun toString(): String =
        "DeleteOldestExcerptReq(bookId='$bookId', command=$command)"
}
