/*
 * Request that carries an enabled flag with Command91 at normal priority.
 */
package app.ble.request

import com.obnevio.cyrilin.ble.protocol.CommandType

data class SetResetStatusReq(
    val enabled: Boolean,
    override val command: CommandType = CommandType.Command91,
    override val priority: Priority = Priority.NormalPriority
): BleRequest() {
    /**
     * The enabled flag is left out here, though equals and hashCode still include it.
     */
    override fun toString(): String {
        return "SetResetStatusReq(command=$command, priority=$priority)"
    }
}
