/*
 * Carries one resource download request as a value: serial, uuid, target path, resume flag,
 * offset, length and chunk index, all fixed at construction. Equality and hashing cover all seven
 * fields, so two requests are equal only when every field matches.
 */
package com.obnevio.everscan.tcp

class ResourceDownloadRequest(
    val serial: Int,
    val uuid: String,
    val targetFilePath: String,
    val resumable: Boolean,
    val offset: Int,
    val length: Int,
    val chunkIndex: Int
) : TcpConnectionMarker {
    /**
     * Prints only uuid, serial and target path, so requests that differ only in offset, length,
     * chunk index or resume flag print the same.
     */
    override fun toString(): String {
        return "{EverScanResourceDownloadRequest ::: uuid=$uuid, serial=$serial, targetFilePath=$targetFilePath}"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ResourceDownloadRequest) return false

        if (serial != other.serial) return false
        if (uuid != other.uuid) return false
        if (targetFilePath != other.targetFilePath) return false
        if (resumable != other.resumable) return false
        if (offset != other.offset) return false
        if (length != other.length) return false
        if (chunkIndex != other.chunkIndex) return false

        return true
    }

    /**
     * Folds the fields in the same order that equals compares them, multiplying by 31 at each step
     * and counting the boolean as 1 or 0. Objects that are equal therefore always get the same
     * hash.
     */
    override fun hashCode(): Int {
        var result = serial
        result = 31 * result + uuid.hashCode()
        result = 31 * result + targetFilePath.hashCode()
        result = 31 * result + (if (resumable) 1 else 0)
        result = 31 * result + offset
        result = 31 * result + length
        result = 31 * result + chunkIndex
        return result
    }
}
