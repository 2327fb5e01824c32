package com.evernote.streams

import java.io.Reader

/** Reads a character stream to its end. */
class StreamTextReader {

    /** All the text left in [reader], as a StringBuilder; the reader is closed afterwards. */
    fun readAll(reader: Reader): CharSequence = reader.use { StringBuilder(it.readText()) }
}
