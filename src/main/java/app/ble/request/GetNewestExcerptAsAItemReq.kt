package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

/**
 * Requests for different books never compare equal, and priority still counts in equality.
 */
data class GetNewestExcerptAsAItemReq(
    val bookId: String,
    override val command: CommandType = CommandType.Command86,
    override val priority: Priority = Priority.NormalPriority
) : BleRequest() {

    // Priority is left out of the text form.
    override fun toString(): String = "GetNewestExcerptAsAItemReq(bookId='$bookId', command=$command)"
}
