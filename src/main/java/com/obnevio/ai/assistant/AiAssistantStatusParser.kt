/*
 * Turns the raw string returned by the web bridge into a status query result. Input that is not a
 * JSON object, or a JSON string encoding one, fails with invalid_result. Each object entry of the
 * items array becomes a normalized key, and duplicates are dropped in arrival order. rawItemCount
 * keeps the array's full size, so callers can tell an empty array from one whose entries were all
 * dropped.
 */
package com.obnevio.ai.assistant

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive

internal object AiAssistantStatusParser {
    fun parse(rawValue: String?): AiAssistantStatusQueryResult {
        val root = runCatching {
            // Null input becomes an empty string, and any parse exception is caught, so both end
            // as invalid_result.
            JsonParser().parse(rawValue?.trim().orEmpty())
        }.getOrNull()?.let { element ->
            when {
                element.isJsonObject -> element.asJsonObject
                // The bridge result may arrive as a JSON string that itself encodes the object.
                element.isJsonPrimitive && element.asJsonPrimitive.isString -> {
                    runCatching {
                        JsonParser().parse(element.asString)
                    }.getOrNull()?.takeIf { parsed -> parsed.isJsonObject }?.asJsonObject
                }
                else -> null
            }
        } ?: return AiAssistantStatusQueryResult.Failure("invalid_result")
        val items = root.get("items")
        if (items == null || !items.isJsonArray) {
            return AiAssistantStatusQueryResult.Failure("items_not_array")
        }

        val itemArray = items.asJsonArray
        val validItems = linkedSetOf<AiAssistantStatusKey>()
        itemArray.forEach { entry ->
            val item = entry as? JsonObject ?: return@forEach
            val key = AiAssistantStatusKey(
                sessionId = item.readString("sessionId"),
                assistantMessageId = item.readString("assistantMessageId"),
                clientRequestId = item.readString("clientRequestId")
            ).normalized()
            // When normalized() returns null, the entry is dropped. Example: three entries with
            // one unusable give two keys and rawItemCount 3.
            if (key != null) {
                validItems.add(key)
            }
        }
        return AiAssistantStatusQueryResult.Success(
            items = validItems.toList(),
            rawItemCount = itemArray.size()
        )
    }

    private fun JsonObject.readString(name: String): String {
        val element = get(name)
        // Missing, null, numeric or nested values all read as an empty string, so every field is
        // non-null before normalization.
        return if (element is JsonPrimitive && element.isString) {
            element.asString.trim()
        } else {
            ""
        }
    }
}
