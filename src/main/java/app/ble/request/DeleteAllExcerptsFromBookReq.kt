/*
 * Request naming one book id, defaulting to Command73 and normal priority.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

data class DeleteAllExcerptsFromBookReq(
    val bookId: String,
    override val command: CommandType = CommandType.Command73,
    override val priority: Priority = Priority.NormalPriority,
) : BleRequest() {
    /**
     * Priority is not printed, so two requests that differ only in priority look alike here but
     * still compare unequal.
     */
    override fun toString(): String =
        "DeleteAllExcerptsFromBookReq(bookId='$bookId', command=$command)"
}
