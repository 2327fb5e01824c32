package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

/**
 * Same shape as the newest-excerpt request but defaults to Command61; bookId has no default.
 */
data class GetOldestExcerptAsAItemReq(
    val bookId: String,
    override val command: CommandType = CommandType.Command61,
    override val priority: Priority = Priority.NormalPriority
) : BleRequest() {

    // Priority is left out of the text form.
    override fun toString(): String = "GetOldestExcerptAsAItemReq(bookId='$bookId', command=$command)"
}
