/*
 * Reads and writes DecryptionRequest as a JSON object with four required string members, using
 * Moshi's streaming reader and writer. fromJson makes one pass over the object and maps each
 * member name to a field through the options table. It decodes every value with the one shared
 * string adapter, and only after the object closes does it check that each field was seen. toJson
 * writes the same four names in a fixed order.
 */
package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DecryptionRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DecryptionRequest>() {

    /**
     * selectName returns a name's position in this list, so the 0 to 3 branches in fromJson depend
     * on this exact order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "cipherText",
            "cipher",
            "hint",
            "id",
        )
    /**
     * A single non-null String adapter decodes and encodes all four fields.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "cipherText"
    )

    override fun toString(): String = "GeneratedJsonAdapter(DecryptionRequest)"

    @SuppressWarnings("Detekt.CyclomaticComplexMethod")
    override fun fromJson(reader: JsonReader): DecryptionRequest {
        // A null here means the member has not appeared yet; a repeated member overwrites the
        // earlier value.
        var cipherText: String? = null
        var cipher: String? = null
        var hint: String? = null
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // For an unknown member, the reader skips both its name and its value so it
                    // stays on the next member, which means extra keys are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    cipherText = stringAdapter.fromJson(reader)
                    // A present member whose value is JSON null is rejected here, separately from
                    // the missing-member checks below.
                    if (cipherText == null) {
                        throw Util.unexpectedNull("cipherText", "cipherText", reader)
                    }
                }
                1 -> {
                    cipher = stringAdapter.fromJson(reader)
                    if (cipher == null) {
                        throw Util.unexpectedNull("cipher", "cipher", reader)
                    }
                }
                2 -> {
                    hint = stringAdapter.fromJson(reader)
                    if (hint == null) {
                        throw Util.unexpectedNull("hint", "hint", reader)
                    }
                }
                3 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
            }
        }
        reader.endObject()
        // These checks run after endObject, so member order does not matter; for example
        // {"cipher":"a","hint":"b","id":"c"} fails here for cipherText.
        if (cipherText == null) {
            throw Util.missingProperty("cipherText", "cipherText", reader)
        }
        if (cipher == null) {
            throw Util.missingProperty("cipher", "cipher", reader)
        }
        if (hint == null) {
            throw Util.missingProperty("hint", "hint", reader)
        }
        if (id == null) {
            throw Util.missingProperty("id", "id", reader)
        }
        return DecryptionRequest(
            cipherText = cipherText,
            cipher = cipher,
            hint = hint,
            id = id
        )
    }

    override fun toJson(writer: JsonWriter, value: DecryptionRequest?) {
        // Only non-null values can be written; the message points to nullSafe for nullable use.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cipherText")
        stringAdapter.toJson(writer, value.cipherText)
        writer.name("cipher")
        stringAdapter.toJson(writer, value.cipher)
        writer.name("hint")
        stringAdapter.toJson(writer, value.hint)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.endObject()
    }
}
