/*
 * Reads and writes Decrypt as a JSON object with a required plainText string and an optional
 * cryptInfo object, whose parsing goes to the CryptoBlockId adapter from Moshi. Unknown keys are
 * skipped, and only plainText is checked for presence.
 */
package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DecryptJsonAdapter(moshi: Moshi) : JsonAdapter<Decrypt>() {

    private val options: JsonReader.Options = JsonReader.Options.of("plainText", "cryptInfo")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "plainText")

    /**
     * Declared nullable, so cryptInfo may be JSON null or absent, and both leave the property
     * null.
     */
    private val nullableCryptoBlockIdAdapter: JsonAdapter<CryptoBlockId?> = moshi.adapter(CryptoBlockId::class.java, emptySet(), "cryptInfo")

    override fun fromJson(reader: JsonReader): Decrypt {
        var plainText: String? = null
        var cryptInfo: CryptoBlockId? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> plainText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("plainText", "plainText", reader)
                // There is no null check here, so {"plainText":"a","cryptInfo":null} yields
                // Decrypt("a", null).
                1 -> cryptInfo = nullableCryptoBlockIdAdapter.fromJson(reader)
                -1 -> reader.skipName()
                    .also { reader.skipValue() }
            }
        }
        reader.endObject()
        return Decrypt(
            plainText ?: throw Util.missingProperty("plainText", "plainText", reader), cryptInfo
        )
    }

    override fun toJson(writer: JsonWriter, value: Decrypt?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("plainText")
        stringAdapter.toJson(writer, value.plainText)
        writer.name("cryptInfo")
        // A null cryptInfo is written as JSON null or dropped, depending on the writer's
        // serializeNulls setting.
        nullableCryptoBlockIdAdapter.toJson(writer, value.cryptInfo)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Decrypt)"
}
