/*
 * Turns a JSON devices response into a list of LoggedDevice values, or throws when the response
 * reports failure; partial or oddly shaped payloads shrink the result instead of failing.
 */
package com.obnevio.personalinfo

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser

object DevicesParser {

    fun parse(response: String): List<LoggedDevice> {
        val root = JsonParser().parse(response).asJsonObject

        // A missing code becomes -1, so it fails like any code other than 1000, and the server
        // message, if present, becomes the exception text.
        val code = root.get("code")?.asInt ?: -1
        if (code != 1000) {
            val msg = root.get("message")?.asString ?: "Request failed"
            throw IllegalStateException(msg)
        }

        val data = (root.get("data") as? JsonObject)?.asJsonObject ?: return emptyList()
        val devicesArr = data.get("devices") as? JsonArray ?: return emptyList()

        // Elements that are not objects are skipped, and a null or absent type or name becomes an
        // empty string rather than dropping the device.
        return devicesArr.asJsonArray.mapNotNull { element ->
            if (element !is JsonObject) return@mapNotNull null
            val obj = element.asJsonObject
            LoggedDevice(
                type = obj.get("type")?.takeIf { it !is JsonNull }?.asString.orEmpty(),
                name = obj.get("name")?.takeIf { it !is JsonNull }?.asString.orEmpty()
            )
        }
    }
}
