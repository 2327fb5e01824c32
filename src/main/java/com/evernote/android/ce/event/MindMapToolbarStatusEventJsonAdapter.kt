/*
 * Maps MindMapToolbarStatusEvent to and from a flat JSON object with thirteen keys. The position
 * of each name in options is the index selectName returns, and both fromJson's when branches and
 * toJson's write order follow that same list. One shared Boolean adapter handles all eleven flags.
 * The two nested objects go to the adapters Moshi supplies for RichTextStatus and
 * OpenNodeLinkEvent.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class MindMapToolbarStatusEventJsonAdapter(moshi: Moshi) :
    JsonAdapter<MindMapToolbarStatusEvent>() {
  /**
   * Order matters: adding or moving a name here shifts the indices, so the matching when branch in
   * fromJson must be changed along with it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("hidden", "canAddChild",
      "canAddSibling", "canDeleteNode", "canEditLink", "undo", "redo", "canIncreaseIndent",
      "canDecreaseIndent", "canEditRichText", "canEditNodeIcon", "richTextStatus", "relatedUrl")

  /**
   * Requested for the boxed Boolean class, matching the Boolean? type of all eleven flag
   * properties it reads and writes.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "hidden")

  private val nullableRichTextStatusAdapter: JsonAdapter<RichTextStatus?> =
      moshi.adapter(RichTextStatus::class.java, emptySet(), "richTextStatus")

  private val nullableOpenNodeLinkEventAdapter: JsonAdapter<OpenNodeLinkEvent?> =
      moshi.adapter(OpenNodeLinkEvent::class.java, emptySet(), "relatedUrl")

  override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("MindMapToolbarStatusEvent").append(')')
  }

  /**
   * Every property starts null and is set only when its key is met, so missing keys stay null and
   * a repeated key keeps its last value. Example: {"undo":true,"extra":1} gives undo = true, skips
   * extra, and leaves the other twelve properties null.
   */
  override fun fromJson(reader: JsonReader): MindMapToolbarStatusEvent {
    var hidden: Boolean? = null
    var canAddChild: Boolean? = null
    var canAddSibling: Boolean? = null
    var canDeleteNode: Boolean? = null
    var canEditLink: Boolean? = null
    var undo: Boolean? = null
    var redo: Boolean? = null
    var canIncreaseIndent: Boolean? = null
    var canDecreaseIndent: Boolean? = null
    var canEditRichText: Boolean? = null
    var canEditNodeIcon: Boolean? = null
    var richTextStatus: RichTextStatus? = null
    var relatedUrl: OpenNodeLinkEvent? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 when the name is not one of the thirteen in options.
      when (reader.selectName(options)) {
        0 -> hidden = nullableBooleanAdapter.fromJson(reader)
        1 -> canAddChild = nullableBooleanAdapter.fromJson(reader)
        2 -> canAddSibling = nullableBooleanAdapter.fromJson(reader)
        3 -> canDeleteNode = nullableBooleanAdapter.fromJson(reader)
        4 -> canEditLink = nullableBooleanAdapter.fromJson(reader)
        5 -> undo = nullableBooleanAdapter.fromJson(reader)
        6 -> redo = nullableBooleanAdapter.fromJson(reader)
        7 -> canIncreaseIndent = nullableBooleanAdapter.fromJson(reader)
        8 -> canDecreaseIndent = nullableBooleanAdapter.fromJson(reader)
        9 -> canEditRichText = nullableBooleanAdapter.fromJson(reader)
        10 -> canEditNodeIcon = nullableBooleanAdapter.fromJson(reader)
        // Its own adapter reads the whole nested status object, so keys inside it are handled
        // there, not by this loop.
        11 -> richTextStatus = nullableRichTextStatusAdapter.fromJson(reader)
        12 -> relatedUrl = nullableOpenNodeLinkEventAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return MindMapToolbarStatusEvent(
        hidden = hidden,
        canAddChild = canAddChild,
        canAddSibling = canAddSibling,
        canDeleteNode = canDeleteNode,
        canEditLink = canEditLink,
        undo = undo,
        redo = redo,
        canIncreaseIndent = canIncreaseIndent,
        canDecreaseIndent = canDecreaseIndent,
        canEditRichText = canEditRichText,
        canEditNodeIcon = canEditNodeIcon,
        richTextStatus = richTextStatus,
        relatedUrl = relatedUrl
    )
  }

  /**
   * Writes all thirteen names in options order and passes null properties to the value adapters.
   * Whether those appear as JSON null depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value: MindMapToolbarStatusEvent?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("hidden")
    nullableBooleanAdapter.toJson(writer, value.hidden)
    writer.name("canAddChild")
    nullableBooleanAdapter.toJson(writer, value.canAddChild)
    writer.name("canAddSibling")
    nullableBooleanAdapter.toJson(writer, value.canAddSibling)
    writer.name("canDeleteNode")
    nullableBooleanAdapter.toJson(writer, value.canDeleteNode)
    writer.name("canEditLink")
    nullableBooleanAdapter.toJson(writer, value.canEditLink)
    writer.name("undo")
    nullableBooleanAdapter.toJson(writer, value.undo)
    writer.name("redo")
    nullableBooleanAdapter.toJson(writer, value.redo)
    writer.name("canIncreaseIndent")
    nullableBooleanAdapter.toJson(writer, value.canIncreaseIndent)
    writer.name("canDecreaseIndent")
    nullableBooleanAdapter.toJson(writer, value.canDecreaseIndent)
    writer.name("canEditRichText")
    nullableBooleanAdapter.toJson(writer, value.canEditRichText)
    writer.name("canEditNodeIcon")
    nullableBooleanAdapter.toJson(writer, value.canEditNodeIcon)
    writer.name("richTextStatus")
    nullableRichTextStatusAdapter.toJson(writer, value.richTextStatus)
    writer.name("relatedUrl")
    nullableOpenNodeLinkEventAdapter.toJson(writer, value.relatedUrl)
    writer.endObject()
  }
}
