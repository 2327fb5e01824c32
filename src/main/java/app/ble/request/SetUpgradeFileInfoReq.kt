/*
 * Request that carries an optional MD5 byte array and an OTA version string with Command89,
 * written as a plain class whose own equality compares the array by content instead of by
 * reference.
 */
package app.ble.request

import com.clj.fastble.utils.HexUtil
import com.obnevio.cyrilin.ble.protocol.CommandType

class SetUpgradeFileInfoReq(
    val fileMd5Bytes: ByteArray?, val otaVersion: String,
    override val command: CommandType = CommandType.Command89
): BleRequest() {
    /**
     * Two requests are equal only when they share the same class, the same digest bytes (two null
     * digests match) and the same command, and otaVersion is not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SetUpgradeFileInfoReq

        if (!fileMd5Bytes.contentEquals(other.fileMd5Bytes)) return false
        if (command != other.command) return false

        return true
    }

    /**
     * Hashes the digest contents and then the command, the same fields equals checks, so equal
     * requests hash alike.
     */
    override fun hashCode(): Int {
        var result = fileMd5Bytes.contentHashCode()
        result = 31 * result + command.hashCode()
        return result
    }

    /**
     * The digest is rendered as hex text through HexUtil.
     */
    override fun toString(): String {
        return "SetUpgradeFileInfoReq(fileMd5Bytes=${
            HexUtil.formatHexString(
                fileMd5Bytes,
                true
            )
        }, otaVersion='$otaVersion', command=$command)"
    }
}
