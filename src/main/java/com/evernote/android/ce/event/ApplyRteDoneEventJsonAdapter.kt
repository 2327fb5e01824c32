/*
 * Moshi adapter for ApplyRteDoneEvent that reads members by their position in a fixed name table
 * into local variables, then builds the event once the object closes. Unknown keys are skipped and
 * missing ones stay null. Writing emits the four names in a fixed order, each value passed through
 * a delegate adapter.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ApplyRteDoneEventJsonAdapter(moshi: Moshi) : JsonAdapter<ApplyRteDoneEvent>() {

    /**
     * selectName returns indices 0 to 3 in this order, and the when branches in fromJson depend on
     * it.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("applyRteSuccess", "message", "yDocLocal", "yDocRemote")

    /**
     * The boxed Boolean type lets a JSON null be read as null rather than failing.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "applyRteSuccess")

    /**
     * One String adapter is shared by all three string fields.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")

    override fun toString(): String {
        return "GeneratedJsonAdapter(ApplyRteDoneEvent)"
    }

    override fun fromJson(reader: JsonReader): ApplyRteDoneEvent {
        reader.beginObject()

        var applyRteSuccess: Boolean? = null
        var message: String? = null
        var yDocLocal: String? = null
        var yDocRemote: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                // A repeated key overwrites the earlier value, so the last one wins.
                0 -> applyRteSuccess = nullableBooleanAdapter.fromJson(reader)
                1 -> message = nullableStringAdapter.fromJson(reader)
                2 -> yDocLocal = nullableStringAdapter.fromJson(reader)
                3 -> yDocRemote = nullableStringAdapter.fromJson(reader)
            }
        }

        reader.endObject()

        // The event is built only after endObject, so a malformed object throws before any event
        // exists.
        return ApplyRteDoneEvent(
            applyRteSuccess = applyRteSuccess,
            message = message,
            yDocLocal = yDocLocal,
            yDocRemote = yDocRemote,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        event: ApplyRteDoneEvent?,
    ) {
        if (event == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("applyRteSuccess")
        nullableBooleanAdapter.toJson(writer, event.applyRteSuccess)
        writer.name("message")
        nullableStringAdapter.toJson(writer, event.message)
        writer.name("yDocLocal")
        nullableStringAdapter.toJson(writer, event.yDocLocal)
        writer.name("yDocRemote")
        nullableStringAdapter.toJson(writer, event.yDocRemote)
        writer.endObject()
    }
}
