/*
 * Base type for BLE requests: each subclass supplies its command, may override priority and data,
 * and defaults to normal priority.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

abstract class BleRequest {

    abstract val command: CommandType

    open val priority: Priority = Priority.NormalPriority

    // 可选的数据
    open val data: Any? = null

    // 始终返回 null
    fun toByteArray(): ByteArray? {
        // This method is final, so subclasses cannot change what it returns.
        return null
    }
}
