/*
 * Request holding a book id and an excerpt id, defaulting to Command87 at normal priority.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

data class DeleteNewestExcerptReq(
    val bookId: String,
    val excerptId: Long,
    override val command: CommandType = CommandType.Command87,
    override val priority: Priority = Priority.NormalPriority,
) : BleRequest() {
    /**
     * Neither excerptId nor priority is printed, though both still take part in equals and
     * hashCode.
     */
    override fun toString(): String =
        "DeleteNewestExcerptReq(bookId='$bookId', command=$command)"
}
