/*
 * Request holding an old book id and a new book id that may be null, sent as Command88 at normal
 * priority unless overridden.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

data class ChangeBookIdInMarkerReq(
    val oldBookId: String,
    val newBookId: String?,
    override val command: CommandType = CommandType.Command88,
    override val priority: Priority = Priority.NormalPriority,
) : BleRequest() {
    /**
     * Priority is left out. A null newBookId prints as the quoted text 'null'.
     */
    override fun toString(): String =
        "ChangeBookIdInMarkerReq(oldBookId='$oldBookId', newBookId='$newBookId', command=$command)"
}
