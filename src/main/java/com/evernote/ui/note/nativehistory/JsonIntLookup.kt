/*
 * Scans JSON object text once with a small cursor-based reader and returns the integer held by one
 * named top-level key. findIntField drives the reader: it reads each key as a string, requires a
 * colon, asks readValue for the value and converts it when the key matches. The reader keeps a
 * single position into the trimmed text, so its calls must come in document order. Malformed input
 * raises IllegalArgumentException rather than returning null.
 */
package com.evernote.ui.note.nativehistory

// Reads the integer value of one top-level field of a JSON object without a full parser.
object JsonIntLookup {
    /**
     * Returns null for an empty object, an absent key or a value that cannot be converted. If a
     * key repeats, the last occurrence wins, so {"a":1,"a":"x"} gives null.
     */
    fun findIntField(json: String, key: String): Int? {
        val reader = JsonReader(json.trim())
        if (!reader.accept('{')) throw IllegalArgumentException("not an object")
        reader.skipWhitespace()
        if (reader.accept('}')) return null
        var found = false
        var value: Int? = null
        while (true) {
            val fieldName = reader.readString()
            reader.skipWhitespace()
            if (!reader.accept(':')) throw IllegalArgumentException("missing colon")
            reader.skipWhitespace()
            val fieldValue = reader.readValue()
            if (fieldName == key) {
                found = true
                // Doubles truncate toward zero, so 3.9 gives 3. A Long outside Int range wraps
                // through toInt. A string "12" parses to 12, while "1.5" gives null.
                value = when (fieldValue) {
                    is Int -> fieldValue
                    is Long -> fieldValue.toInt()
                    is Double -> fieldValue.toInt()
                    is String -> fieldValue.toIntOrNull()
                    else -> null
                }
            }
            reader.skipWhitespace()
            // The whole object is parsed before returning, so a malformed field after the matched
            // key still throws.
            if (reader.accept('}')) return if (found) value else null
            if (!reader.accept(',')) throw IllegalArgumentException("missing comma")
            reader.skipWhitespace()
        }
    }

    // Only strings and numbers yield values; nested objects, arrays and literals are skipped and yield null.
    private class JsonReader(private val text: String) {
        private var position = 0

        /**
         * Consumes one character only on a match and leaves the position unchanged otherwise, so
         * callers can test alternatives in turn.
         */
        fun accept(char: Char): Boolean {
            if (position < text.length && text[position] == char) {
                position += 1
                return true
            }
            return false
        }

        fun skipWhitespace() {
            while (position < text.length && text[position].isWhitespace()) position += 1
        }

        private fun skipArray() {
            if (!accept('[')) throw IllegalArgumentException("missing array")
            skipWhitespace()
            if (accept(']')) return
            while (true) {
                readValue()
                skipWhitespace()
                if (accept(']')) return
                if (!accept(',')) throw IllegalArgumentException("missing comma")
            }
        }

        /**
         * An escape keeps only the next character as written, so a backslash-n sequence yields n;
         * no escape decoding is done.
         */
        fun readString(): String {
            skipWhitespace()
            if (!accept('"')) throw IllegalArgumentException("missing string")
            val result = StringBuilder()
            while (position < text.length) {
                val character = text[position++]
                when (character) {
                    '\\' -> {
                        if (position >= text.length) throw IllegalArgumentException("bad escape")
                        result.append(text[position++])
                    }
                    '"' -> return result.toString()
                    else -> result.append(character)
                }
            }
            throw IllegalArgumentException("unterminated string")
        }

        fun readValue(): Any? {
            skipWhitespace()
            if (position >= text.length) throw IllegalArgumentException("missing value")
            // Dispatches on the first character without consuming it. Nested objects and arrays
            // are walked recursively only to move the position past them.
            return when (text[position]) {
                '"' -> readString()
                '{' -> {
                    if (!accept('{')) throw IllegalArgumentException("missing object")
                    skipWhitespace()
                    if (!accept('}')) {
                        while (true) {
                            readString()
                            skipWhitespace()
                            if (!accept(':')) throw IllegalArgumentException("missing colon")
                            readValue()
                            skipWhitespace()
                            if (accept('}')) break
                            if (!accept(',')) throw IllegalArgumentException("missing comma")
                        }
                    }
                    null
                }
                '[' -> skipArray().let { null }
                't', 'f', 'n' -> {
                    while (position < text.length && text[position].isLetter()) position += 1
                    null
                }
                else -> {
                    // Accepts an optional minus sign, digits and an optional fraction. Exponents
                    // are not consumed, so with "1e5" reading stops at e and findIntField then
                    // throws on the missing comma.
                    val start = position
                    if (text[start] == '-') position += 1
                    if (position >= text.length || !text[position].isDigit()) {
                        throw IllegalArgumentException("bad number")
                    }
                    while (position < text.length && text[position].isDigit()) position += 1
                    var isDouble = false
                    if (position < text.length && text[position] == '.') {
                        isDouble = true
                        position += 1
                        while (position < text.length && text[position].isDigit()) position += 1
                    }
                    val number = text.substring(start, position)
                    // A fraction gives a Double, so "7.25" becomes 7.25; otherwise a Long, so
                    // "-12" becomes -12. A digit run too long for Long makes toLong throw
                    // NumberFormatException.
                    if (isDouble) number.toDouble() else number.toLong()
                }
            }
        }
    }
}
