/*
 * Reads and writes EnmlRequest as a JSON object while keeping the data class's default values for
 * absent members. fromJson records which of the three members appeared by clearing bits in a mask.
 * When all three appeared it calls the primary constructor; otherwise it calls Kotlin's synthetic
 * defaults constructor through reflection, which is looked up once and cached. toJson always
 * writes all three members.
 */
package com.evernote.android.ce.enml

import com.evernote.android.ce.crypto.CryptInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
class EnmlRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<EnmlRequest>() {

    /**
     * Indices here are what selectName returns, and bit 1 shl index in mask0 belongs to the same
     * member.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "type",
            "resetChangesState",
            "cryptInfo",
        )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "type"
    )
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType!!, emptySet(),
        "resetChangesState"
    )
    private val nullableListOfCryptInfoAdapter: JsonAdapter<List<CryptInfo>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, CryptInfo::class.java),
            emptySet(), "cryptInfo"
        )

    @Volatile
    private var constructorRef: Constructor<EnmlRequest>? = null

    override fun toString(): String = "GeneratedJsonAdapter(EnmlRequest)"

    @SuppressWarnings("Detekt.CyclomaticComplexMethod")
    override fun fromJson(reader: JsonReader): EnmlRequest {
        var type: String? = null
        var resetChangesState = false
        var cryptInfo: List<CryptInfo>? = null
        // Every bit starts set, meaning use the default; bits 0, 1 and 2 are cleared as type,
        // resetChangesState and cryptInfo are read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    type = stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    // The Elvis operator with a throwing run rejects an explicit JSON null,
                    // because the local is a non-null Boolean.
                    resetChangesState = booleanAdapter.fromJson(reader) ?: run {
                        throw Util.unexpectedNull("resetChangesState", "resetChangesState", reader)
                    }
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    cryptInfo = nullableListOfCryptInfoAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
            }
        }
        reader.endObject()
        // When all three members are seen, -1 has its low three bits cleared, giving 0xfffffff8;
        // no defaults are then needed, and type, set in branch 0, is non-null.
        return if (mask0 == 0xfffffff8.toInt()) {
            EnmlRequest(
                type = type as String,
                resetChangesState = resetChangesState,
                cryptInfo = cryptInfo
            )
        } else {
            // The signature matches the synthetic constructor Kotlin generates for defaults: the
            // declared parameters, an int mask and a marker argument.
            val localConstructor: Constructor<EnmlRequest> =
                constructorRef ?: EnmlRequest::class.java.getDeclaredConstructor(
                    String::class.java,
                    Boolean::class.javaPrimitiveType, List::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { constructorRef = it }
            // Each set mask bit tells the constructor to use the declared default for that
            // parameter; for example, if only type is present the mask is 0xfffffffe, so
            // resetChangesState becomes false and cryptInfo becomes null from the defaults.
            localConstructor.newInstance(
                type, resetChangesState, cryptInfo, mask0, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: EnmlRequest?) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("resetChangesState")
        booleanAdapter.toJson(writer, value.resetChangesState)
        writer.name("cryptInfo")
        nullableListOfCryptInfoAdapter.toJson(writer, value.cryptInfo)
        writer.endObject()
    }
}
