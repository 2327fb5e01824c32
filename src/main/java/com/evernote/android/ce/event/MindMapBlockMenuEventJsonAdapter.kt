/*
 * Converts MindMapBlockMenuEvent to and from a JSON object by hand, one Moshi adapter per field
 * type. fromJson reads keys in any order into nullable locals, skips unknown keys, and builds the
 * event only after the object closes. Required fields fail in two ways: an explicit JSON null
 * throws at once, while an absent key throws after the loop. toJson writes all eight keys in a
 * fixed order, and nullable fields appear as JSON null.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused")
class MindMapBlockMenuEventJsonAdapter(moshi: Moshi) : JsonAdapter<MindMapBlockMenuEvent>() {
    /**
     * The position of each name here is the number selectName returns below, so adding or
     * reordering names means matching the when branches.
     */
    private val options = JsonReader.Options.of(
        "pos", "outlineModeEnabled", "enml", "hash", "version", "rect", "canAddThread", "threadList"
    )
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "pos")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java, emptySet(), "outlineModeEnabled"
    )
    /**
     * Reused for hash as well as enml, since both are nullable strings.
     */
    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "enml")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "version")
    private val mindMapBlockRectInfoAdapter: JsonAdapter<MindMapBlockRectInfo> = moshi.adapter(
        MindMapBlockRectInfo::class.java, emptySet(), "rect"
    )
    /**
     * javaObjectType asks for boxed Boolean, so the adapter can hand back null for a JSON null.
     */
    private val nullableBooleanAdapter = moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "canAddThread")
    private val nullableListOfStringAdapter = moshi.adapter<List<String>?>(
        Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "threadList"
    )

    override fun fromJson(reader: JsonReader): MindMapBlockMenuEvent {
        reader.beginObject()
        // Every local starts null so that, after the loop, an absent key can be told apart from
        // one that was read.
        var pos: Int? = null
        var outlineModeEnabled: Boolean? = null
        var enml: String? = null
        var hash: String? = null
        var version: String? = null
        var rect: MindMapBlockRectInfo? = null
        var canAddThread: Boolean? = null
        var threadList: List<String>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a required field fails here, so {"pos":null} throws before any
                // later key is read.
                0 -> pos = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("pos", "pos", reader)
                1 -> outlineModeEnabled = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "outlineModeEnabled", "outlineModeEnabled", reader
                    )
                2 -> enml = nullableStringAdapter.fromJson(reader)
                3 -> hash = nullableStringAdapter.fromJson(reader)
                4 -> version = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("version", "version", reader)
                5 -> rect = mindMapBlockRectInfoAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("rect", "rect", reader)
                6 -> canAddThread = nullableBooleanAdapter.fromJson(reader)
                // Optional fields take JSON null or absence alike and both leave the local null.
                7 -> threadList = nullableListOfStringAdapter.fromJson(reader)
                -1 -> {
                    // Unrecognized keys are skipped together with their values, nested objects
                    // included.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If a key appears twice, the last value wins because each branch overwrites its local; a
        // required key that never appeared throws missingProperty here.
        return MindMapBlockMenuEvent(
            pos = pos ?: throw Util.missingProperty("pos", "pos", reader),
            outlineModeEnabled = outlineModeEnabled ?: throw Util.missingProperty(
                "outlineModeEnabled", "outlineModeEnabled", reader
            ),
            enml = enml,
            hash = hash,
            version = version ?: throw Util.missingProperty("version", "version", reader),
            rect = rect ?: throw Util.missingProperty("rect", "rect", reader),
            canAddThread = canAddThread,
            threadList = threadList
        )
    }

    override fun toJson(writer: JsonWriter, value: MindMapBlockMenuEvent?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as the options table, so the output reads back
        // through fromJson to an equal event.
        writer.beginObject()
        writer.name("pos")
        intAdapter.toJson(writer, value.pos)
        writer.name("outlineModeEnabled")
        booleanAdapter.toJson(writer, value.outlineModeEnabled)
        writer.name("enml")
        nullableStringAdapter.toJson(writer, value.enml)
        writer.name("hash")
        nullableStringAdapter.toJson(writer, value.hash)
        writer.name("version")
        stringAdapter.toJson(writer, value.version)
        writer.name("rect")
        mindMapBlockRectInfoAdapter.toJson(writer, value.rect)
        writer.name("canAddThread")
        nullableBooleanAdapter.toJson(writer, value.canAddThread)
        writer.name("threadList")
        nullableListOfStringAdapter.toJson(writer, value.threadList)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(MindMapBlockMenuEvent)"
}
