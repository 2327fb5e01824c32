package com.obnevio.calrazo.dataparser

import com.evernote.messaging.MessageThreadItem

class TextParser : MessageThreadItem() {

    companion object {
        private val instanceLazy by lazy { TextParser() }

        fun decode(data: ByteArray): String {
            // Empty input returns "" without touching the shared instance.
            if (data.isEmpty()) {
                return ""
            }
            return instanceLazy.decode(data)
        }
    }

    private fun decode(data: ByteArray): String {
        // Decodes with the platform default charset.
        return String(data)
    }
}
