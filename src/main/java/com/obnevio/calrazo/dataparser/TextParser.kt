/*
 * Turns received bytes into a String, decoded as UTF-8 by Kotlin's String(ByteArray); empty input
 * returns "" without creating the shared instance.
 */
package com.obnevio.calrazo.dataparser

import app.calrazo.store.codec.Codec

class TextParser : Codec<String>() {

    companion object {
        private val instanceLazy by lazy { TextParser() }

        fun decode(data: ByteArray): String {
            if (data.isEmpty()) {
                return ""
            }
            return instanceLazy.decode(data)
        }
    }

    private fun decode(data: ByteArray): String {
        return String(data)
    }
}
