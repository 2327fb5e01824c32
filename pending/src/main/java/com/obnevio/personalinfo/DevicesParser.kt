package com.obnevio.personalinfo

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser

object DevicesParser {

    fun parse(response: String): List<LoggedDevice> {
        val root = JsonParser().parse(response).h()

        val code = root.q("code")?.f() ?: -1
        // Any code other than 1000 fails with the server message, including a missing code, read
        // as -1.
        if (code != 1000) {
            val msg = root.q("message")?.k() ?: "Request failed"
            throw IllegalStateException(msg)
        }

        // A missing data object or devices array yields an empty list, not an error; non-object
        // entries are skipped below.
        val data = (root.q("data") as? JsonObject)?.h() ?: return emptyList()
        val devicesArr = data.q("devices") as? JsonArray ?: return emptyList()

        return devicesArr.g().mapNotNull { element ->
            if (element !is JsonObject) return@mapNotNull null
            val obj = element.h()
            LoggedDevice(
                type = obj.q("type")?.takeIf { it !is JsonNull }?.k().orEmpty(),
                name = obj.q("name")?.takeIf { it !is JsonNull }?.k().orEmpty()
            )
        }
    }
}
