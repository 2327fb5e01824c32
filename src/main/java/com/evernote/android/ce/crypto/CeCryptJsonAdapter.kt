/*
 * Reads and writes CeCrypt as a JSON object with a single decrypt key, and hands the nested value
 * to the Decrypt adapter obtained from Moshi. Unknown keys are skipped. A missing or null decrypt
 * fails the read with a JsonDataException.
 */
package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CeCryptJsonAdapter(moshi: Moshi) : JsonAdapter<CeCrypt>() {

    private val options: JsonReader.Options = JsonReader.Options.of("decrypt")

    private val decryptAdapter: JsonAdapter<Decrypt> = moshi.adapter(Decrypt::class.java, emptySet(), "decrypt")

    override fun fromJson(reader: JsonReader): CeCrypt {
        var decrypt: Decrypt? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If the decrypt key appears twice, the later value overwrites the earlier one.
                0 -> decrypt = decryptAdapter.fromJson(reader) ?: throw Util.unexpectedNull("decrypt", "decrypt", reader)
                -1 -> reader.skipName()
                    .also { reader.skipValue() }
            }
        }
        reader.endObject()
        if (decrypt == null) {
            throw Util.missingProperty("decrypt", "decrypt", reader)
        }
        return CeCrypt(decrypt)
    }

    override fun toJson(writer: JsonWriter, value: CeCrypt?) {
        // Null values are refused here, so callers must wrap the adapter with nullSafe() to write
        // null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("decrypt")
        decryptAdapter.toJson(writer, value.decrypt)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(CeCrypt)"
}
