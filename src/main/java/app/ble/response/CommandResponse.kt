/*
 * Holds the result of sending one command: whether sending succeeded, the command, the hardware
 * payload, an error message and extra data. equals and hashCode are overridden so that two
 * responses with the same payload bytes count as equal, and toString prints those bytes in
 * readable form.
 */
package app.ble.response

import com.obnevio.cyrilin.ble.protocol.CommandType
import java.util.Arrays

class CommandResponse constructor(
    /**
     * 是指令发送成功  没指令发送失败
     */
    val succeed: Boolean,
    /**
     * 返回的指令
     */
    private val command: CommandType,
    /**
     * 发送指令得到的硬件返回的payload
     */
    val data: ByteArray? = null,
    /**
     * succeed 为 false的时候，返回错误信息
     */
    val errorMsg: String? = null,
    /**
     * 拓展字段，指令本身携带的信息
     */
    val extraData: Any? = null
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as CommandResponse

        if (succeed != other.succeed) return false
        if (command != other.command) return false
        // ByteArray equality is by reference, so payloads are compared with contentEquals; two
        // null payloads are equal, but one null and one non-null are not.
        if (data != null) {
            if (other.data == null) return false
            if (!data.contentEquals(other.data)) return false
        } else if (other.data != null) return false
        if (errorMsg != other.errorMsg) return false
        if (extraData != other.extraData) return false

        return true
    }

    override fun hashCode(): Int {
        var result = succeed.hashCode()
        result = 31 * result + command.hashCode()
        // contentHashCode keeps the hash in line with the content-based equals above; a null
        // payload adds 0.
        result = 31 * result + (data?.contentHashCode() ?: 0)
        result = 31 * result + (errorMsg?.hashCode() ?: 0)
        result = 31 * result + (extraData?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CyriLinProtocolCommandRsp(isSucceed=" +
                "$succeed, command=$command, data=${Arrays.toString(data)}, errorMsg=$errorMsg, extraData=$extraData)"
    }


}
