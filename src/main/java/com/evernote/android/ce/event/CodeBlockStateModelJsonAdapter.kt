/*
 * Converts CodeBlockStateModel to and from JSON with the keys title, lang, theme, lineWrap,
 * showLine and blockType. fromJson gathers values into locals and uses a bit mask to track which
 * defaulted flags appeared. If both flags appeared it calls the constructor directly; if either is
 * absent it calls Kotlin's defaults constructor through reflection, so the declared defaults
 * apply. toJson always writes all six keys and hands the nested objects to their own adapters.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CodeBlockStateModelJsonAdapter(moshi: Moshi) : JsonAdapter<CodeBlockStateModel>() {
  private val options: JsonReader.Options = JsonReader.Options.of(
      "title",
      "lang",
      "theme",
      "lineWrap",
      "showLine",
      "blockType")

  /**
   * title and lang accept JSON null, and a missing key simply leaves them null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "title")

  private val codeBlockThemeItemModelAdapter: JsonAdapter<CodeBlockThemeItemModel> =
      moshi.adapter(CodeBlockThemeItemModel::class.java, emptySet(), "theme")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "lineWrap")

  private val codeBlockConvertItemModelAdapter: JsonAdapter<CodeBlockConvertItemModel> =
      moshi.adapter(CodeBlockConvertItemModel::class.java, emptySet(), "blockType")

  @Volatile
  private var constructorRef: Constructor<CodeBlockStateModel>? = null

  override fun fromJson(reader: JsonReader): CodeBlockStateModel {
    var title: String? = null
    var lang: String? = null
    var theme: CodeBlockThemeItemModel? = null
    // These are placeholders: when a key is absent its mask bit stays set and the defaults
    // constructor ignores this value, so showLine still becomes true.
    var lineWrap: Boolean? = false
    var showLine: Boolean? = false
    var blockType: CodeBlockConvertItemModel? = null
    // With all bits set, every parameter uses its default; bit 3 (lineWrap) and bit 4 (showLine)
    // are cleared as those keys are read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> title = nullableStringAdapter.fromJson(reader)
        1 -> lang = nullableStringAdapter.fromJson(reader)
        2 -> theme = codeBlockThemeItemModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("theme", "theme",
            reader)
        3 -> {
          lineWrap = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lineWrap", "lineWrap", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          showLine = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showLine", "showLine", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> blockType = codeBlockConvertItemModelAdapter.fromJson(reader) ?: throw Util.unexpectedNull("blockType",
            "blockType", reader)
      }
    }
    reader.endObject()
    // Reading both flags leaves 0xffffffe7, so the primary constructor runs directly. For JSON
    // with lineWrap but no showLine the mask is 0xfffffff7, so the reflective path runs with bit 4
    // still set and showLine defaults to true.
    if (mask0 == 0xffffffe7.toInt()) {
      return CodeBlockStateModel(
          title = title,
          lang = lang,
          theme = theme ?: throw Util.missingProperty("theme", "theme", reader),
          lineWrap = lineWrap!!,
          showLine = showLine!!,
          blockType = blockType ?: throw Util.missingProperty("blockType", "blockType", reader)
      )
    } else {
      val localConstructorRef = constructorRef
      // The parameter list is the six properties plus the Int mask and the marker type that Kotlin
      // adds to constructors with default arguments.
      val constructor: Constructor<CodeBlockStateModel> = localConstructorRef ?:
          CodeBlockStateModel::class.java.getDeclaredConstructor(
          String::class.java,
          String::class.java,
          CodeBlockThemeItemModel::class.java,
          Boolean::class.javaPrimitiveType,
          Boolean::class.javaPrimitiveType,
          CodeBlockConvertItemModel::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER)!!.also {
        this.constructorRef = it
      }
      // theme and blockType have no default and throw missingProperty when absent, and the
      // trailing null fills the marker slot.
      val result = constructor.newInstance(
          title,
          lang,
          theme ?: throw Util.missingProperty("theme", "theme", reader),
          lineWrap,
          showLine,
          blockType ?: throw Util.missingProperty("blockType", "blockType", reader),
          mask0,
          null
      )
      return result
    }
  }

  override fun toJson(writer: JsonWriter, value: CodeBlockStateModel?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.name("lang")
    nullableStringAdapter.toJson(writer, value.lang)
    writer.name("theme")
    codeBlockThemeItemModelAdapter.toJson(writer, value.theme)
    writer.name("lineWrap")
    booleanAdapter.toJson(writer, value.lineWrap)
    writer.name("showLine")
    booleanAdapter.toJson(writer, value.showLine)
    writer.name("blockType")
    codeBlockConvertItemModelAdapter.toJson(writer, value.blockType)
    writer.endObject()
  }

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("CodeBlockStateModel)")
    }
}
