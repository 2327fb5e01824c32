/*
 * Converts OpenAttachmentMenuEvent to and from a JSON object with nine keys. fromJson stores each
 * value in a nullable local as its key arrives, in any order. It builds the event only after
 * endObject, so required keys are checked once the whole object has been read. A required key
 * holding JSON null fails at once with unexpectedNull, and a required key that never appears fails
 * with missingProperty. toJson passes all nine fields in options order through five adapters built
 * once from the Moshi instance.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class OpenAttachmentMenuEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<OpenAttachmentMenuEvent>() {
  /**
   * selectName returns the position of a key in this list, which matches branches 0 to 8 below;
   * reordering one without the other sends values to the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("pos",
      "mime",
      "hash",
      "state",
      "url",
      "filename",
      "reference",
      "canAddThread",
      "threadList")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "pos")

  /**
   * This one non-null String adapter is shared by mime, hash, url, filename and reference.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "mime")

  /**
   * Used only for state, whose null is kept rather than rejected.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "state")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "canAddThread")

  /**
   * The parameterized List<String> type makes Moshi choose a collection adapter with String
   * elements.
   */
  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "threadList")

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("OpenAttachmentMenuEvent").append(')') }

  override fun fromJson(reader: JsonReader): OpenAttachmentMenuEvent {
    // Every local starts as null, so after the loop a null required field means its key never
    // appeared; for optional fields, null means absent or JSON null.
    var pos: Int? = null
    var mime: String? = null
    var hash: String? = null
    var state: String? = null
    var url: String? = null
    var filename: String? = null
    var reference: String? = null
    var canAddThread: Boolean? = null
    var threadList: List<String>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // The elvis turns a JSON null for a required key into a JsonDataException that names the
          // field and gives the reader path.
          pos = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pos", "pos", reader)
        }
        1 -> {
          mime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mime", "mime",
              reader)
        }
        2 -> {
          hash = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hash", "hash",
              reader)
        }
        3 -> state = nullableStringAdapter.fromJson(reader)
        4 -> {
          url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        }
        5 -> {
          filename = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("filename",
              "filename", reader)
        }
        6 -> {
          reference = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reference",
              "reference", reader)
        }
        7 -> canAddThread = nullableBooleanAdapter.fromJson(reader)
        8 -> threadList = nullableListOfStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Keys not in options are dropped along with their values, so extra fields do not fail
          // the read.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"pos":1,"mime":"a","hash":"b","url":"c","filename":"d"} has no reference key, so
    // missingProperty fails here even though every key that was present parsed.
    return OpenAttachmentMenuEvent(
        pos = pos ?: throw Util.missingProperty("pos", "pos", reader),
        mime = mime ?: throw Util.missingProperty("mime", "mime", reader),
        hash = hash ?: throw Util.missingProperty("hash", "hash", reader),
        state = state,
        url = url ?: throw Util.missingProperty("url", "url", reader),
        filename = filename ?: throw Util.missingProperty("filename", "filename", reader),
        reference = reference ?: throw Util.missingProperty("reference", "reference", reader),
        canAddThread = canAddThread,
        threadList = threadList
    )
  }

  override fun toJson(writer: JsonWriter, value_: OpenAttachmentMenuEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("pos")
    intAdapter.toJson(writer, value_.pos)
    writer.name("mime")
    stringAdapter.toJson(writer, value_.mime)
    writer.name("hash")
    stringAdapter.toJson(writer, value_.hash)
    writer.name("state")
    nullableStringAdapter.toJson(writer, value_.state)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("filename")
    stringAdapter.toJson(writer, value_.filename)
    writer.name("reference")
    stringAdapter.toJson(writer, value_.reference)
    writer.name("canAddThread")
    nullableBooleanAdapter.toJson(writer, value_.canAddThread)
    writer.name("threadList")
    nullableListOfStringAdapter.toJson(writer, value_.threadList)
    writer.endObject()
  }
}
