/*
 * Reads the total modification count for one info type from a statistics response. It throws on
 * any code other than 1000. It returns 0 when the data object, the statistics array or a matching
 * entry is absent.
 */
package com.obnevio.personalinfo

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive

internal object StatisticsParser {
    fun parseTotalCount(response: String, requestedType: UserInfoType): Long {
        val body = JsonParser().parse(response).asJsonObject
        val code = body.get("code")?.asInt ?: -1
        if (code != 1000) {
            throw IllegalStateException(body.get("message")?.asString ?: "Request failed")
        }
        val data = body.get("data") as? JsonObject ?: return 0
        val statistics = data.get("statistics") as? JsonArray ?: return 0
        // Returns at the first matching entry, so later duplicates are ignored; elements that are
        // not objects are skipped.
        statistics.forEach { element ->
            val item = element as? JsonObject ?: return@forEach
            if (item.containsUserInfoType(requestedType)) {
                // A matched entry with no total still yields 0.
                return item.get("total")?.asLong ?: 0
            }
        }
        return 0
    }

    // The type may arrive as a number, as the enum name, or as a numeric string.
    private fun JsonObject.containsUserInfoType(requestedType: UserInfoType): Boolean {
        val raw = get("userInfoType") as? JsonPrimitive ?: return false
        return when {
            raw.isNumber -> raw.asInt == requestedType.value
            raw.isString -> {
                val name = raw.asString
                // The name check is case-sensitive, so "location" falls through to toIntOrNull,
                // gets null and does not match.
                if (name == requestedType.name) return true
                name.toIntOrNull() == requestedType.value
            }
            else -> false
        }
    }
}
