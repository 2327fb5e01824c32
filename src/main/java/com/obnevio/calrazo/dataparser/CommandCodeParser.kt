/*
 * Returns the first byte of a received frame as its command code.
 */
package com.obnevio.calrazo.dataparser

import app.calrazo.store.codec.Codec

class CommandCodeParser : Codec<Byte>() {
    
    companion object {
        private val instanceLazy by lazy { CommandCodeParser() }
        
        fun getCommandCode(data: ByteArray): Byte {
            return instanceLazy.getCommandCodeByData(data)
        }
    }
    
    private fun getCommandCodeByData(data: ByteArray): Byte {
        // Empty input throws ArrayIndexOutOfBoundsException, so callers must pass a non-empty
        // frame.
        return data[0]
    }
}
