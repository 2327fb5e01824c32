/*
 * Reads and writes CryptInfo as a flat JSON object of six string keys, all handled by one shared
 * String adapter. Reading accepts the keys in any order, skips unknown ones, and requires every
 * key to be present and non-null before the object is built. Writing emits the six keys in
 * declaration order.
 */
package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CryptInfoJsonAdapter(moshi: Moshi) : JsonAdapter<CryptInfo>() {

    /**
     * Option indexes 0 to 5 match the branches of the when in fromJson, so adding or reordering a
     * key means changing both together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "length", "cipher", "hint", "cipherText", "plainText")

    /**
     * One adapter serves all six fields, and the "id" name passed here is only a label.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    override fun fromJson(reader: JsonReader): CryptInfo {
        var id: String? = null
        var length: String? = null
        var cipher: String? = null
        var hint: String? = null
        var cipherText: String? = null
        var plainText: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key that is present with a JSON null throws unexpectedNull here, while an
                // absent key is reported by missingProperty after the loop.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> length = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("length", "length", reader)
                2 -> cipher = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cipher", "cipher", reader)
                3 -> hint = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hint", "hint", reader)
                4 -> cipherText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cipherText", "cipherText", reader)
                5 -> plainText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("plainText", "plainText", reader)
                -1 -> reader.skipName()
                    .also { reader.skipValue() }
            }
        }
        reader.endObject()
        // Missing keys are checked in parameter order, so when several are absent the error names
        // id first, then length, and so on.
        return CryptInfo(
            id ?: throw Util.missingProperty("id", "id", reader),
            length ?: throw Util.missingProperty("length", "length", reader),
            cipher ?: throw Util.missingProperty("cipher", "cipher", reader),
            hint ?: throw Util.missingProperty("hint", "hint", reader),
            cipherText ?: throw Util.missingProperty("cipherText", "cipherText", reader),
            plainText ?: throw Util.missingProperty("plainText", "plainText", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: CryptInfo?) {
        // A bare null value throws, so writing null needs nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("length")
        stringAdapter.toJson(writer, value.length)
        writer.name("cipher")
        stringAdapter.toJson(writer, value.cipher)
        writer.name("hint")
        stringAdapter.toJson(writer, value.hint)
        writer.name("cipherText")
        stringAdapter.toJson(writer, value.cipherText)
        writer.name("plainText")
        stringAdapter.toJson(writer, value.plainText)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(CryptInfo)"
}
