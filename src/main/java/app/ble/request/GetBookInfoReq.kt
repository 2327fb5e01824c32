/*
 * Request that carries a book id with Command82 at normal priority.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

data class GetBookInfoReq(
    val bookId: String,
    override val command: CommandType = CommandType.Command82,
    override val priority: Priority = Priority.NormalPriority
): BleRequest() {
    /**
     * Shows the command and the id but leaves out the priority.
     */
    override fun toString(): String {
        return "GetBookInfoReq(command=$command, bookId='$bookId')"
    }
}
