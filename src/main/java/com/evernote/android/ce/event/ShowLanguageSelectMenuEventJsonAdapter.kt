/*
 * Maps ShowLanguageSelectMenuEvent to and from a JSON object with pos, languages and index
 * members. Reading collects each known member into a nullable local and skips unknown keys, then
 * builds the event only once all three have been seen. Writing emits the three members in a fixed
 * order through the same sub-adapters.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ShowLanguageSelectMenuEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ShowLanguageSelectMenuEvent>() {
  /**
   * selectName returns a name's position in this list, so 0, 1 and 2 must match the when branches
   * below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("pos", "languages", "index")

  /**
   * This adapter is used for both pos and index.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "pos")

  private val listOfCodeBlockLanguageAdapter: JsonAdapter<List<CodeBlockLanguage>> =
      moshi.adapter<List<CodeBlockLanguage>>(Types.newParameterizedType(List::class.java,
      CodeBlockLanguage::class.java), emptySet(), "languages")

  public override fun fromJson(reader: JsonReader): ShowLanguageSelectMenuEvent {
    var pos: Int? = null
    var languages: List<CodeBlockLanguage>? = null
    var index: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null fails at once; a repeated key overwrites the earlier value.
        0 -> pos = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pos", "pos", reader)
        1 -> languages = listOfCodeBlockLanguageAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("languages", "languages", reader)
        2 -> index = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("index", "index",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A member absent from the input fails here: for {"pos":3,"index":0}, pos passes and languages
    // throws.
    return ShowLanguageSelectMenuEvent(
        pos = pos ?: throw Util.missingProperty("pos", "pos", reader),
        languages = languages ?: throw Util.missingProperty("languages", "languages", reader),
        index = index ?: throw Util.missingProperty("index", "index", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: ShowLanguageSelectMenuEvent?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("pos")
    intAdapter.toJson(writer, value.pos)
    writer.name("languages")
    listOfCodeBlockLanguageAdapter.toJson(writer, value.languages)
    writer.name("index")
    intAdapter.toJson(writer, value.index)
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(ShowLanguageSelectMenuEvent)"
}
