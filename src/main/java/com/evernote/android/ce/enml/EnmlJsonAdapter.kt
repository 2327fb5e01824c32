/*
 * Reads and writes Enml as a JSON object with Moshi's streaming API. fromJson loops over the
 * members once and routes each one, by its index in the options table, to a field-specific
 * adapter. Only success is required and non-null; cryptInfo and value may be absent or null, and
 * then stay null. toJson always writes all three names, emitting null for missing optional values.
 */
package com.evernote.android.ce.enml

import com.evernote.android.ce.crypto.CryptInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class EnmlJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Enml>() {

    /**
     * Positions here are the indices that selectName returns and that the when branches in
     * fromJson match on.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "success",
            "cryptInfo",
            "value",
        )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType!!, emptySet(),
        "success"
    )
    /**
     * List<CryptInfo> is built as a parameterized type so that Moshi resolves the element adapter
     * for CryptInfo.
     */
    private val nullableListOfCryptInfoAdapter: JsonAdapter<List<CryptInfo>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, CryptInfo::class.java),
            emptySet(), "cryptInfo"
        )
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "value"
    )

    override fun toString(): String = "GeneratedJsonAdapter(Enml)"

    @SuppressWarnings("Detekt.CyclomaticComplexMethod")
    override fun fromJson(reader: JsonReader): Enml {
        // success is boxed so that null can mark a member that has not appeared; a repeated member
        // overwrites the earlier value.
        var success: Boolean? = null
        var cryptInfo: List<CryptInfo>? = null
        var value: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown members are skipped whole, name and value, so extra keys are
                    // ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    success = booleanAdapter.fromJson(reader)
                    if (success == null) {
                        throw Util.unexpectedNull("success", "success", reader)
                    }
                }
                // For these optional members, a JSON null and an absent member both leave the
                // field null.
                1 -> cryptInfo = nullableListOfCryptInfoAdapter.fromJson(reader)
                2 -> value = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        @Suppress("IfWithOnlyThrowBranch")
        if (success == null) {
            throw Util.missingProperty("success", "success", reader)
        }
        return Enml(
            success = success,
            cryptInfo = cryptInfo,
            value = value
        )
    }

    override fun toJson(writer: JsonWriter, value: Enml?) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value.success)
        writer.name("cryptInfo")
        nullableListOfCryptInfoAdapter.toJson(writer, value.cryptInfo)
        writer.name("value")
        nullableStringAdapter.toJson(writer, value.value)
        writer.endObject()
    }
}
