/*
 * Reads and writes CeOpenLink JSON field by field. fromJson walks the object's keys and records
 * each known field, while a bitmask tracks whether sharing was present. If sharing was present, it
 * calls the primary constructor; otherwise it calls, through reflection, the constructor that
 * applies Kotlin defaults, so sharing falls back to false. toJson writes all four fields in a
 * fixed order.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.CeApp
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CeOpenLinkJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<CeOpenLink>() {
    /**
     * The order of the names sets the indices selectName returns: href 0, module 1, sharing 2,
     * version 3.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("href", "module", "sharing", "version")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "href")

    private val ceAppAdapter: JsonAdapter<CeApp> =
        moshi.adapter(CeApp::class.java, emptySet(), "module")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "sharing")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "version")

    @Volatile
    private var constructorRef: Constructor<CeOpenLink>? = null

    override fun fromJson(reader: JsonReader): CeOpenLink {
        reader.beginObject()
        // Every bit starts set, meaning "use the default"; bit 2 stands for sharing, the third
        // constructor parameter.
        var mask = -1
        var href: String? = null
        var module: CeApp? = null
        var sharing: Boolean? = false
        var version: String? = null

        while (reader.hasNext()) {
            val index: Int = reader.selectName(options)
            when (index) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // href may be null or absent, and stays null in either case.
                0 -> href = nullableStringAdapter.fromJson(reader)
                // module, sharing and version reject an explicit JSON null with unexpectedNull.
                1 -> module = ceAppAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("module", "module", reader)

                2 -> {
                    sharing = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("sharing", "sharing", reader)

                    // Clears bit 2: -1 and 0xFFFFFFFB gives 0xFFFFFFFB, that is -5, so the check
                    // below sees sharing as supplied.
                    mask = mask and 0xFFFFFFFB.toInt()
                }

                3 -> version = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("version", "version", reader)
            }
        }
        reader.endObject()

        if (mask == 0xFFFFFFFB.toInt()) {
            // The defaulted parameter was read, so the primary constructor can be used.
            return CeOpenLink(
                href,
                module = module ?: throw Util.missingProperty("module", "module", reader),
                sharing = sharing!!,
                version = version ?: throw Util.missingProperty("version", "version", reader)
            )
        }

        // The reflective lookup runs when constructorRef is empty and is then reused.
        var constructor = constructorRef
        if (constructor == null) {
            // The parameter types are the four field types, then an int default mask, then the
            // marker type.
            constructor = CeOpenLink::class.java.getDeclaredConstructor(
                String::class.java,
                CeApp::class.java,
                Boolean::class.javaPrimitiveType,
                String::class.java,
                Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            constructorRef = constructor
        }

        // Example: {"module":…,"version":"2"} leaves the mask at -1, so sharing's bit stays set
        // and the object gets sharing = false. A missing module or version throws missingProperty
        // before construction.
        return constructor.newInstance(
            href,
            module ?: throw Util.missingProperty("module", "module", reader),
            sharing,
            version ?: throw Util.missingProperty("version", "version", reader),
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: CeOpenLink?) {
        // Null values are rejected; callers that need null output must wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        value.let { value_ ->
            writer.beginObject()
            writer.name("href")
            nullableStringAdapter.toJson(writer, value_.href)
            writer.name("module")
            ceAppAdapter.toJson(writer, value_.module)
            writer.name("sharing")
            booleanAdapter.toJson(writer, value_.sharing)
            writer.name("version")
            stringAdapter.toJson(writer, value_.version)
            writer.endObject()
        }
    }

    /**
     * Produces "GeneratedJsonAdapter(CeOpenLink)".
     */
    override fun toString(): String = buildString(
        capacity = 34,
        builderAction = {
            append("GeneratedJsonAdapter").append('(').append("CeOpenLink").append(')')
        }
    )
}
