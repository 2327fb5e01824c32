/*
 * Decodes bytes to a Long via ByteUtils.bytesToLong, first forcing the lazy codec instance into
 * existence.
 */
package app.calrazo.store.codec

import app.calrazo.store.util.ByteUtils

class LongCodec : Codec<Long>() {
    companion object {
        val codecLazy = lazy {
            LongCodec()
        }
        fun decodeLong(byteArray: ByteArray): Long {
            codecLazy.value
            return ByteUtils.bytesToLong(byteArray)
        }
    }
}
